import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of SkyGlow's window, run through its map, its city list and its menus on the shipped data.
 */
class SkyGlowTest {

	@TempDir
	File folder;

	//colour of the map at a longitude and latitude, painted on the event thread as the map paints itself
	static Color pixel(CityMap cm, double lon, double lat) throws Exception {
		BufferedImage image = new BufferedImage(cm.sizeX, cm.sizeY, BufferedImage.TYPE_INT_RGB);
		Gui.onEdt(() -> {
			cm.paint(image.getGraphics());
			cm.moveTo(lon, lat);
		});
		return new Color(image.getRGB((int) cm.cursorX, (int) cm.cursorY));
	}

	@Test
	void startShowsTheCitiesOfTheDataFolder() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;

		assertEquals(4, c.numberofcities);
		assertEquals(4, app.combobox1.getItemCount());
		assertEquals("Bratislava (SK)", app.combobox1.getItemAt(Gui.city(c, "Bratislava")));
		assertEquals(2, c.numberofspectra);
		assertEquals(3, c.numberofperceptions);
		assertEquals(380, c.maxlambdamin);
		assertEquals(780, c.minlambdamax);

		//the view is the cities' extent, latitude falling down the map
		assertEquals(1, app.cm.mousemode);
		assertFalse(app.cm.globalview);
		assertEquals(c.xmin, app.cm.minX);
		assertEquals(c.xmax, app.cm.maxX);
		assertEquals(c.ymax, app.cm.minY);
		assertEquals(c.ymin, app.cm.maxY);
		assertEquals(Color.blue, pixel(app.cm, 17.12, 48.13));
	}

	@Test
	void wheelZoomsAndDragPans() throws Exception {
		SkyGlow app = Gui.window(folder);
		CityMap cm = app.cm;
		double range = cm.rangeX;
		Gui.onEdt(() -> cm.dispatchEvent(new MouseWheelEvent(cm, MouseEvent.MOUSE_WHEEL, 0, 0, 400, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertTrue(cm.rangeX < range);

		double minX = cm.minX;
		Gui.onEdt(() -> {
			cm.dispatchEvent(new MouseEvent(cm, MouseEvent.MOUSE_PRESSED, 0, 0, 400, 200, 1, false, BUTTON1));
			cm.dispatchEvent(new MouseEvent(cm, MouseEvent.MOUSE_DRAGGED, 0, 0, 500, 200, 1, false, BUTTON1));
		});
		assertEquals(minX - 100.0 / cm.sizeX * cm.rangeX, cm.minX, 1e-9);
	}

	@Test
	void doubleClickMovesTheObserver() throws Exception {
		SkyGlow app = Gui.window(folder);
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.22, 48.10, BUTTON1, 2);
		assertEquals(17.22, app.ctsarea.observer.coordx, 1e-3);
		assertEquals(48.10, app.ctsarea.observer.coordy, 1e-3);
	}

	@Test
	void clickSwitchesTheCityLights() throws Exception {
		SkyGlow app = Gui.window(folder);
		City bratislava = app.ctsarea.mesto[Gui.city(app.ctsarea, "Bratislava")];
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.12, 48.13, BUTTON1, 1);
		assertTrue(bratislava.light);
		assertEquals(Color.orange, pixel(app.cm, 17.12, 48.13));
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.12, 48.13, BUTTON1, 1);
		assertFalse(bratislava.light);
	}

	@Test
	void cityParametersFromTheMapAndFromTheList() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		City bratislava = c.mesto[Gui.city(c, "Bratislava")];
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			CityDialog d = Gui.find(CityDialog.class, x -> true);
			if (d == null) return false;
			d.totallumens.setSelected(true);
			d.totem.setText("2.5e8");
			d.surfacereflectance.setText("0.2");
			d.combobox2.setSelectedIndex(1);
			d.button1.doClick();
			return true;
		});
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.12, 48.13, BUTTON3, 1);
		assertTrue(left.isEmpty());
		assertEquals(1, bratislava.cef.emissionunit);
		assertEquals(2.5e8, bratislava.cef.totalemission);
		assertEquals(0.2, bratislava.cef.surfacereflectance);
		assertEquals(1, bratislava.cef.cefspectrumindex);

		//the city picked in the list: population based emission
		int senec = Gui.city(c, "Senec");
		app.combobox1.setSelectedIndex(senec);
		left = Gui.answer(() -> {
			CityDialog d = Gui.find(CityDialog.class, x -> x.getTitle().endsWith("Senec"));
			if (d == null) return false;
			d.totalpopul.setSelected(true);
			d.population.setText("30000");
			d.button1.doClick();
			return true;
		});
		Gui.onEdt(app.button1::doClick);
		assertTrue(left.isEmpty());
		assertEquals(-1, c.mesto[senec].cef.emissionunit);
		assertEquals(30000 * 750.0, c.mesto[senec].cef.totalemission);
	}

}
