import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helpers: the program's window on a copy of the shipped data folder, mouse events on its map,
 * and the answers to the modal dialogs that a step opens.
 */
class Gui {

	//copies the shipped data folder into folder
	static File data(File folder) throws IOException {
		// Needs the system property basedir. The data folder under it is copied.
		Path from = Paths.get(System.getProperty("basedir"), "data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Files.walk lists a directory before its contents, so createDirectories runs
				// before the copies into it. Files.copy throws if a target already exists, so
				// folder must not already hold these files.
				Path to = folder.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to);
			}
		}
		return folder;
	}

	//the program's window, started on a copy of the shipped data in folder
	static SkyGlow window(File folder) throws Exception {
		CitiesArea ctsarea = new CitiesArea(800, 400);
		ctsarea.datapath = ctsarea.programpath = data(folder);
		// An array holder lets the lambda hand the window out. invokeAndWait returns only after
		// the window is built and shown.
		SkyGlow[] app = new SkyGlow[1];
		onEdt(() -> {
			app[0] = new SkyGlow(ctsarea);
			app[0].setVisible(true);
		});
		return app[0];
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	//dispatches a mouse event of that id to the map at a longitude and latitude
	static void mouse(CityMap cm, int id, double lon, double lat, int button, int count) throws Exception {
		// Same linear mapping as the map's ranges, rounded to a pixel. For example, lon = minX +
		// rangeX / 2 gives x = sizeX / 2.
		int x = (int) Math.round((lon - cm.minX) * cm.sizeX / cm.rangeX);
		int y = (int) Math.round((lat - cm.minY) * cm.sizeY / cm.rangeY);
		// The popup-trigger flag is set only for the right button.
		MouseEvent e = new MouseEvent(cm, id, System.currentTimeMillis(), 0, x, y, count, button == MouseEvent.BUTTON3, button);
		onEdt(() -> cm.dispatchEvent(e));
	}

	static int city(CitiesArea ctsarea, String name) {
		for (int i = 0; i < ctsarea.numberofcities; i++)
			if (ctsarea.mesto[i].fullcityname.equals(name)) return i;
		// Fails the test when no city has that name.
		throw new AssertionError(name);
	}

	//answers the dialogs to come, one step each, in order; a step returns false until its dialog shows,
	//and presses buttons later so that a dialog that it opens does not hold the timer.
	//The returned queue holds the steps not taken yet.
	static Deque<BooleanSupplier> answer(BooleanSupplier... steps) {
		Deque<BooleanSupplier> queue = new ArrayDeque<>(Arrays.asList(steps));
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			// One step per 100 ms tick, on the event thread. A step returning false is retried on
			// the next tick. An empty queue stops the timer, so an empty returned queue means
			// every dialog was answered.
			if (queue.isEmpty()) timer.stop();
			else if (queue.peek().getAsBoolean()) queue.poll();
		});
		timer.start();
		return queue;
	}

	//a step that presses the button of that label on the message dialog saying that text
	static BooleanSupplier reply(String text, String label) {
		return () -> {
			// String.valueOf because the message need not be a String.
			JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
			JButton button = pane == null ? null : find(pane, JButton.class, b -> label.equals(b.getText()));
			// Pressed later so that a modal dialog opened by the button does not block this tick.
			if (button != null) SwingUtilities.invokeLater(button::doClick);
			return button != null;
		};
	}

	//a step that picks that file in the file chooser
	static BooleanSupplier choose(File file) {
		return () -> {
			JFileChooser chooser = find(JFileChooser.class, c -> true);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				// Approved later, for the same reason as the button press in reply.
				SwingUtilities.invokeLater(chooser::approveSelection);
			}
			return chooser != null;
		};
	}

	//clicks the item of that text in the window's menus
	static void menu(SkyGlow app, String text) throws Exception {
		JMenuBar menubar = app.getJMenuBar();
		for (int i = 0; i < menubar.getMenuCount(); i++)
			for (Component item : menubar.getMenu(i).getMenuComponents())
				if (text.equals(((JMenuItem) item).getText())) {
					// Clicked on the event thread. The call returns once the click handler has
					// finished.
					onEdt(((JMenuItem) item)::doClick);
					return;
				}
		throw new AssertionError(text);
	}

	//the component of that type in the newest showing window, or null
	static <T> T find(Class<T> type, Predicate<T> test) {
		Window[] windows = Window.getWindows();
		for (int i = windows.length - 1; i >= 0; i--) {
			T found = windows[i].isShowing() ? find(windows[i], type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		// The component itself is tested before its children, depth first, and the first match
		// wins.
		if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) return found;
			}
		return null;
	}

}
