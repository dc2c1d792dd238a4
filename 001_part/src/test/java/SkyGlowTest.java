/*
 * Runs the jobs of SkyGlow's window end to end, each test on its own window over a fresh copy of
 * the shipped data. A test that opens a modal dialog first queues its answers with Gui.answer,
 * then clicks or picks a menu item on the event thread, which blocks until the dialog closes. An
 * empty queue afterwards shows that every expected dialog appeared and was answered. The tests
 * then check the state left in CitiesArea, its cities, the observer and the map, and the files
 * written into the test folder.
 */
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

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of SkyGlow's window, run through its map, its city list and its menus on the shipped data.
 */
class SkyGlowTest {

	/**
	 * JUnit gives each test a new empty folder, so the backups, new city files and configuration a
	 * test writes never reach the shipped data or another test.
	 */
	@TempDir
	File folder;

	//colour of the map at a longitude and latitude, painted on the event thread as the map paints itself
	static Color pixel(CityMap cm, double lon, double lat) throws Exception {
		// The image matches the map's pixel size, so every cursor position from moveTo falls
		// inside it.
		BufferedImage image = new BufferedImage(cm.sizeX, cm.sizeY, BufferedImage.TYPE_INT_RGB);
		Gui.onEdt(() -> {
			cm.paint(image.getGraphics());
			// Both calls run on the event thread, as the map's own painting does; the cursor that
			// moveTo leaves is read below as the pixel for that place.
			cm.moveTo(lon, lat);
		});
		// The cursor coordinates are doubles, and the casts drop their fractions to reach a whole
		// pixel.
		return new Color(image.getRGB((int) cm.cursorX, (int) cm.cursorY));
	}

	@Test
	void startShowsTheCitiesOfTheDataFolder() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;

		// Four cities, two spectra and three perceptions are what the shipped data folder holds.
		assertEquals(4, c.numberofcities);
		assertEquals(4, app.combobox1.getItemCount());
		// The list shows each city at its own mesto index, with a country suffix.
		assertEquals("Bratislava (SK)", app.combobox1.getItemAt(Gui.city(c, "Bratislava")));
		assertEquals(2, c.numberofspectra);
		assertEquals(3, c.numberofperceptions);
		// These wavelength bounds reappear as the allowed interval that the sky dialog reports in
		// the last test.
		assertEquals(380, c.maxlambdamin);
		assertEquals(780, c.minlambdamax);

		//the view is the cities' extent, latitude falling down the map
		assertEquals(1, app.cm.mousemode);
		assertFalse(app.cm.globalview);
		assertEquals(c.xmin, app.cm.minX);
		assertEquals(c.xmax, app.cm.maxX);
		// minY takes the largest latitude and maxY the smallest, so latitude falls from the top of
		// the map.
		assertEquals(c.ymax, app.cm.minY);
		assertEquals(c.ymin, app.cm.maxY);
		// An unlit city is painted blue; once lit it turns orange.
		assertEquals(Color.blue, pixel(app.cm, 17.12, 48.13));
	}

	@Test
	void wheelZoomsAndDragPans() throws Exception {
		SkyGlow app = Gui.window(folder);
		CityMap cm = app.cm;
		double range = cm.rangeX;
		// A wheel rotation of -1 at the map's middle pixel must shrink the visible longitude
		// range.
		Gui.onEdt(() -> cm.dispatchEvent(new MouseWheelEvent(cm, MouseEvent.MOUSE_WHEEL, 0, 0, 400, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertTrue(cm.rangeX < range);

		double minX = cm.minX;
		Gui.onEdt(() -> {
			cm.dispatchEvent(new MouseEvent(cm, MouseEvent.MOUSE_PRESSED, 0, 0, 400, 200, 1, false, BUTTON1));
			// Dragging 100 pixels to the right moves the view west by 100 pixels' worth of
			// longitude.
			cm.dispatchEvent(new MouseEvent(cm, MouseEvent.MOUSE_DRAGGED, 0, 0, 500, 200, 1, false, BUTTON1));
		});
		// For example, with sizeX 800 and rangeX 0.4 a pixel spans 0.0005 degrees, so minX falls
		// by 0.05.
		assertEquals(minX - 100.0 / cm.sizeX * cm.rangeX, cm.minX, 1e-9);
	}

	@Test
	void doubleClickMovesTheObserver() throws Exception {
		SkyGlow app = Gui.window(folder);
		// A click count of 2 with the left button moves the observer there.
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.22, 48.10, BUTTON1, 2);
		// The tolerance allows for the rounding of the place to a whole pixel in Gui.mouse.
		assertEquals(17.22, app.ctsarea.observer.coordx, 1e-3);
		assertEquals(48.10, app.ctsarea.observer.coordy, 1e-3);
	}

	@Test
	void clickSwitchesTheCityLights() throws Exception {
		SkyGlow app = Gui.window(folder);
		City bratislava = app.ctsarea.mesto[Gui.city(app.ctsarea, "Bratislava")];
		// A single left click inside a city switches its light, and a second one switches it back.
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
		// The answer is queued before the right click, because the click blocks on the event
		// thread until the modal CityDialog closes.
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			CityDialog d = Gui.find(CityDialog.class, x -> true);
			if (d == null) return false;
			// Choosing total lumens makes the emission unit 1, as checked below.
			d.totallumens.setSelected(true);
			d.totem.setText("2.5e8");
			d.surfacereflectance.setText("0.2");
			d.combobox2.setSelectedIndex(1);
			//a click where "Cosine" stands on the angular tab
			((JRadioButton) SwingUtilities.getDeepestComponentAt(d.garstang.getParent(), d.cosine.getX() + 5, d.cosine.getY() + 5)).doClick();
			// button1 closes the dialog and keeps the values; the cosine choice shows up as
			// ceftype 0.
			d.button1.doClick();
			return true;
		});
		// A right click on a city opens that city's dialog.
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.12, 48.13, BUTTON3, 1);
		assertTrue(left.isEmpty());
		assertEquals(1, bratislava.cef.emissionunit);
		assertEquals(2.5e8, bratislava.cef.totalemission);
		assertEquals(0.2, bratislava.cef.surfacereflectance);
		assertEquals(1, bratislava.cef.cefspectrumindex);
		assertEquals(0, bratislava.cef.ceftype);

		//the city picked in the list: population based emission
		int senec = Gui.city(c, "Senec");
		// The list index is the city's mesto index, as the start test shows.
		app.combobox1.setSelectedIndex(senec);
		left = Gui.answer(() -> {
			// The title check makes sure the dialog is the one for the city picked in the list.
			CityDialog d = Gui.find(CityDialog.class, x -> x.getTitle().endsWith("Senec"));
			if (d == null) return false;
			d.totalpopul.setSelected(true);
			d.population.setText("30000");
			d.button1.doClick();
			return true;
		});
		// The window's button1 opens the dialog for the city picked in the list.
		Gui.onEdt(app.button1::doClick);
		assertTrue(left.isEmpty());
		// Choosing population makes the unit -1, and the emission becomes population times 750 per
		// inhabitant: 30000 × 750 = 22 500 000.
		assertEquals(-1, c.mesto[senec].cef.emissionunit);
		assertEquals(30000 * 750.0, c.mesto[senec].cef.totalemission);
	}

	@Test
	void splitACity() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		double area = c.mesto[Gui.city(c, "Bratislava")].getCityArea();
		Gui.menu(app, "Split / enlarge a city");
		// The split menu puts the map into mode 3, where clicks pick the city and the cut points.
		assertEquals(3, app.cm.mousemode);
		//the city, a vertex, the new point inside the city, a vertex, then double-click
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.12, 48.13, BUTTON1, 1);
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.10, 48.22, BUTTON1, 1);
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.11, 48.145, BUTTON1, 1);
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.13, 48.07, BUTTON1, 1);
		// The double click finishes the cut, and the map goes back to mode 1.
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.3, 48.1, BUTTON1, 2);

		assertEquals(1, app.cm.mousemode);
		// Bratislava is replaced by two parts, so four cities become five, in the list as well.
		assertEquals(5, c.numberofcities);
		assertEquals(5, app.combobox1.getItemCount());
		City part1 = c.mesto[Gui.city(c, "Bratislava-1")];
		City part2 = c.mesto[Gui.city(c, "Bratislava-2")];
		// The two parts must together cover the old area, to within 0.1.
		assertEquals(area, part1.getCityArea() + part2.getCityArea(), 0.1);
		// The old city file is kept with a .bak suffix, and each part gets a file ending in
		// _new.xml.
		for (String name : new String[] { "bratislava.xml.bak", "bratislava_1_new.xml", "bratislava_2_new.xml" })
			assertTrue(new File(folder, "cities/" + name).exists(), name);
	}

	@Test
	void prepareCalculationThenReadConfiguration() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		City bratislava = c.mesto[Gui.city(c, "Bratislava")], ivanka = c.mesto[Gui.city(c, "Ivanka pri Dunaji")];
		bratislava.light = ivanka.light = true;
		ivanka.cef.surfacereflectance = 0.3;
		c.observer.coordx = 17.3;
		c.observer.coordy = 48.1;
		Gui.menu(app, "Prepare calculation");
		// Preparing the calculation writes the configuration into the results folder of the data
		// copy.
		assertTrue(new File(folder, "results/MSNsR_v6.cfg").exists());

		// Every value changed here must come back from the configuration written above.
		c.SwitchAllCities(false);
		c.mesto[Gui.city(c, "Senec")].light = true;
		ivanka.cef.surfacereflectance = 0.5;
		// With two spectra, 1 minus the index swaps one for the other.
		ivanka.cef.cefspectrumindex = 1 - ivanka.cef.cefspectrumindex;
		c.observer.coordx = 17;
		Gui.menu(app, "Read configuration");
		// Reading the configuration lights exactly the cities lit when it was written and sets the
		// other cities' lights off.
		assertTrue(bratislava.light && ivanka.light);
		assertFalse(c.mesto[Gui.city(c, "Senec")].light);
		assertEquals(0.3, ivanka.cef.surfacereflectance);
		// The restored index points at HPS.xml again.
		assertEquals("HPS.xml", c.spectrum[ivanka.cef.cefspectrumindex].filename);
		assertEquals(17.3, c.observer.coordx);
		assertEquals(48.1, c.observer.coordy);
	}

	@Test
	void prepareCalculationRefusesWithItsOwnMessages() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		// With no city lit, the refusal message must show and is closed with OK.
		Deque<BooleanSupplier> left = Gui.answer(Gui.reply("No city has lights on", "OK"));
		Gui.menu(app, "Prepare calculation");
		assertTrue(left.isEmpty());

		City ivanka = c.mesto[Gui.city(c, "Ivanka pri Dunaji")], bernolakovo = c.mesto[Gui.city(c, "Bernolakovo")];
		ivanka.light = true;
		// An index of -1 stands for no spectrum chosen.
		ivanka.cef.cefspectrumindex = -1;
		left = Gui.answer(Gui.reply("Spectrum file was not selected", "OK"));
		Gui.menu(app, "Prepare calculation");
		assertTrue(left.isEmpty());

		//overlapping lit cities: nothing is written
		new File(folder, "results/MSNsR_v6.cfg").delete();
		bernolakovo.light = true;
		// Bernolakovo takes Ivanka's outline arrays, so the two lit cities cover the same polygon.
		bernolakovo.coordx = ivanka.coordx;
		bernolakovo.coordy = ivanka.coordy;
		bernolakovo.numberofpoints = ivanka.numberofpoints;
		left = Gui.answer(Gui.reply("are overlapped", "OK"));
		Gui.menu(app, "Prepare calculation");
		assertTrue(left.isEmpty());
		assertFalse(new File(folder, "results/MSNsR_v6.cfg").exists());
	}

	@Test
	void switchAllCitiesOnAndOff() throws Exception {
		SkyGlow app = Gui.window(folder);
		Gui.menu(app, "Switch all cities on");
		// Each menu item sets the light of every city in mesto.
		for (City city : app.ctsarea.mesto) assertTrue(city.light);
		Gui.menu(app, "Switch all cities off");
		for (City city : app.ctsarea.mesto) assertFalse(city.light);
	}

	@Test
	void selectMostImportantCities() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			ImportantCitiesDialog d = Gui.find(ImportantCitiesDialog.class, x -> true);
			if (d == null) return false;
			d.number.setText("2");
			d.exponent.setText("3");
			// The OK label is matched after trimming, so padding around it in the button text does
			// not matter.
			Gui.find(d, JButton.class, b -> b.getText().trim().equals("OK")).doClick();
			return true;
		});
		Gui.menu(app, "Select most important cities...");
		assertTrue(left.isEmpty());
		// The dialog's values are kept in CitiesArea.
		assertEquals(2, c.numberofimportantcities);
		assertEquals(3, c.powerlawexponent);
		//the big city and the one nearest to the observer
		for (City city : c.mesto)
			assertEquals(city.fullcityname.equals("Bratislava") || city.fullcityname.equals("Ivanka pri Dunaji"), city.light, city.fullcityname);
	}

	@Test
	void setParametersOfTheLitCities() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		City senec = c.mesto[Gui.city(c, "Senec")], ivanka = c.mesto[Gui.city(c, "Ivanka pri Dunaji")];
		// Only Senec is lit, so only Senec may take the new parameters.
		senec.light = true;
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			CEFchangeDialog d = Gui.find(CEFchangeDialog.class, x -> true);
			if (d == null) return false;
			d.setlumenspopul.setSelected(true);
			d.totemperhab.setText("1000");
			d.setupwardfraction.setSelected(true);
			d.upwardfraction.setText("0.05");
			d.button1.doClick();
			return true;
		});
		Gui.menu(app, "Set parameters of the lit cities...");
		assertTrue(left.isEmpty());
		assertEquals(-1, senec.cef.emissionunit);
		// 21000 inhabitants of Senec times 1000 lumens each.
		assertEquals(21000 * 1000.0, senec.cef.totalemission);
		assertEquals(0.05, senec.cef.upwardfraction);
		// Surface reflectance was not chosen in the dialog, so Senec keeps 0.15.
		assertEquals(0.15, senec.cef.surfacereflectance);
		// Ivanka is not lit and keeps its 750 lumens per inhabitant.
		assertEquals(750, ivanka.cef.totemperhab);
		// The dialog's choices are not kept once it has been applied.
		assertFalse(c.tmpsetlumenspopul || c.tmpsetupwardfraction);
	}

	@Test
	void updateCityFilesYesNoYesToAll() throws Exception {
		SkyGlow app = Gui.window(folder);
		City[] mesto = app.ctsarea.mesto;
		String[] names = new String[mesto.length];
		for (int i = 0; i < mesto.length; i++) names[i] = mesto[i].filename;
		// Each question names a city file; after Yes to all on the third, the fourth is written
		// with no question asked.
		Deque<BooleanSupplier> left = Gui.answer(Gui.reply(names[0], "Yes"), Gui.reply(names[1], "No"), Gui.reply(names[2], "Yes to all"));
		Gui.menu(app, "Update city files...");
		assertTrue(left.isEmpty());
		for (int i = 0; i < names.length; i++) {
			// Only the file answered No gets neither a backup nor a new file.
			assertEquals(i != 1, new File(folder, "cities/" + names[i] + ".bak").exists(), names[i]);
			assertEquals(i != 1, new File(folder, "cities/" + names[i].replace(".xml", "_new.xml")).exists(), names[i]);
		}
	}

	@Test
	void calibrateLumensFromViirs() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		File viirs = new File(folder, "viirs.txt");
		// A header line, then longitude, latitude and radiance: two points in Bratislava, one in
		// Senec and one far south, in no city.
		java.nio.file.Files.write(viirs.toPath(), "# longitude latitude radiance\n17.12 48.13 20\n17.13 48.14 30\n17.40 48.22 10\n17.0 47.0 99\n".getBytes());
		// First the file chooser, then the question on updating the lumen output, answered for
		// every city at once.
		Deque<BooleanSupplier> left = Gui.answer(Gui.choose(viirs), Gui.reply("Update the total lumen output", "Yes to all"));
		Gui.menu(app, "Calibrate lumens from VIIRS...");
		assertTrue(left.isEmpty());
		assertEquals(viirs, c.viirsfullfilename);
		City bratislava = c.mesto[Gui.city(c, "Bratislava")], senec = c.mesto[Gui.city(c, "Senec")];
		assertEquals(2, bratislava.cef.viirs_pixels_no);
		assertEquals(1, senec.cef.viirs_pixels_no);
		for (City city : new City[] { bratislava, senec }) {
			assertEquals(1, city.cef.emissionunit);
			assertTrue(city.cef.totalemission > 0);
			// Each city with VIIRS pixels takes its VIIRS total, in lumens.
			assertEquals(city.cef.viirs_total_lumens, city.cef.totalemission);
		}
		// Ivanka holds no VIIRS point and keeps an emission of 0.
		assertEquals(0, c.mesto[Gui.city(c, "Ivanka pri Dunaji")].cef.totalemission);
	}

	@Test
	void loadCitiesNearTheObserver() throws Exception {
		// The program runs from a subfolder, so the outlines folder lies outside its data.
		SkyGlow app = Gui.window(new File(folder, "program"));
		File cities = new File(folder, "program/cities"), outlines = new File(folder, "outlines");
		new File(outlines, "sub").mkdirs();
		// After a comment line, each outline line gives latitude then longitude; near.cty lies
		// just east of the cities, and far.cty, in a subfolder, lies far south-west.
		java.nio.file.Files.write(new File(outlines, "near.cty").toPath(), "# near\n48.13 17.26\n48.13 17.27\n48.14 17.27\n48.13 17.26\n".getBytes());
		java.nio.file.Files.write(new File(outlines, "sub/far.cty").toPath(), "# far\n40.0 0.0\n40.0 0.1\n40.1 0.1\n40.0 0.0\n".getBytes());
		// A city file already present must be gone once the cities are loaded.
		new File(cities, "old.cty").createNewFile();
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			LoadCitiesDialog d = Gui.find(LoadCitiesDialog.class, x -> true);
			if (d == null) return false;
			d.distance.setText("100");
			// The folder button is clicked later, so the chooser it opens does not hold the timer;
			// the next step answers it.
			javax.swing.SwingUtilities.invokeLater(Gui.find(d, JButton.class, b -> b.getText().equals("Choose folder..."))::doClick);
			return true;
		}, Gui.choose(outlines), () -> {
			LoadCitiesDialog d = Gui.find(LoadCitiesDialog.class, x -> true);
			// This step finds the dialog that the first step filled and closes it.
			Gui.find(d, JButton.class, b -> b.getText().equals("Close")).doClick();
			return true;
		});
		Gui.menu(app, "Load cities near the observer...");
		assertTrue(left.isEmpty());
		// The distance field is kept in CitiesArea.
		assertEquals(100, app.ctsarea.maxdistance);
		assertTrue(new File(cities, "near.cty").exists());
		assertFalse(new File(cities, "far.cty").exists());
		assertFalse(new File(cities, "old.cty").exists());
	}

	@Test
	void mapViewOptions() throws Exception {
		SkyGlow app = Gui.window(folder);
		Gui.menu(app, "Show grid");
		Gui.menu(app, "Show city names");
		Gui.menu(app, "Show scale");
		// All three options start on, so one click on each turns it off.
		assertFalse(app.cm.showgrid || app.cm.showcitynames || app.cm.showscale);
		Gui.menu(app, "Show grid");
		assertTrue(app.cm.showgrid);
	}

	@Test
	void skyParametersFromARightClickOnEmptyMap() throws Exception {
		SkyGlow app = Gui.window(folder);
		CitiesArea c = app.ctsarea;
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			SkyDialog d = Gui.find(SkyDialog.class, x -> true);
			if (d == null) return false;
			d.othickness.setText("0.33");
			d.cloudy.setSelected(true);
			d.coverage.setText("0.44");
			d.lambdamin.setText("450.5");
			d.energetic.setSelected(true);
			d.masking.setSelected(true);
			// The shipped horizons are two, so hills_east.msk.xml is at index 0 or 1.
			d.horizonfile.setSelectedIndex(c.horizont[0].filename.equals("hills_east.msk.xml") ? 0 : 1);
			d.projectname.setText("Test project");
			d.button1.doClick();
			return true;
		});
		// A right click away from every city opens the sky dialog.
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.22, 48.10, BUTTON3, 1);
		assertTrue(left.isEmpty());
		//it opened on its first tab with the current values
		assertEquals(0, app.cm.skydlg.tabbedPane.getSelectedIndex());
		assertEquals("1.0", app.cm.skydlg.angstrom.getText());

		// A lit city is needed, or preparing the calculation refuses.
		c.mesto[Gui.city(c, "Senec")].light = true;
		Gui.menu(app, "Prepare calculation");
		String cfg = new String(java.nio.file.Files.readAllBytes(new File(folder, "results/MSNsR_v6.cfg").toPath()));
		// The values are matched with the exact spacing the configuration writer uses, and the
		// horizon file with its backslash path.
		for (String value : new String[] { "<value>   0.33  </value>", "<value>   0.44  </value>", "<value> 450.5 </value>", "<value> 0 </value>",
				"..\\horizons\\hills_east.msk.xml", "Test project" })
			assertTrue(cfg.contains(value), value);
	}

	@Test
	void skyDialogRefusesWavelengthsOutsideTheAllowedInterval() throws Exception {
		SkyGlow app = Gui.window(folder);
		Observer observer = app.ctsarea.observer;
		Deque<BooleanSupplier> left = Gui.answer(() -> {
			SkyDialog d = Gui.find(SkyDialog.class, x -> true);
			if (d == null) return false;
			d.othickness.setText("0.9");
			d.lambdamin.setText("300");
			// The OK press is made later, so the error message it opens does not hold the timer.
			javax.swing.SwingUtilities.invokeLater(d.button1::doClick);
			return true;
		}, Gui.reply("allowed interval 380.0 - 780.0 nm", "OK"), () -> {
			//still open: cancel
			Gui.find(SkyDialog.class, x -> true).button2.doClick();
			return true;
		});
		Gui.mouse(app.cm, MOUSE_CLICKED, 17.22, 48.10, BUTTON3, 1);
		assertTrue(left.isEmpty());
		// Cancel keeps the observer's old values, so the optical thickness typed before the
		// refusal is lost too.
		assertEquals(400, observer.lambdamin);
		assertEquals(0.2, observer.othickness);
	}

}
