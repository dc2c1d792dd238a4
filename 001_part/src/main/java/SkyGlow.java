/*
 * Main window of SkyGlow: the constructor reads every data folder through CitiesArea, builds the
 * CityMap, loads the cities into it, fills the city list and builds the menus. The spectra are
 * read first and findLambdaInterval runs after all data lists are loaded. actionPerformed compares
 * each action command with the menu and button texts, which Swing uses as commands when none is
 * set, so a renamed label needs its string changed there too. Most commands hand the work to
 * CitiesArea or CityMap, and the map is repainted at the end of each event unless a command
 * returns early.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * SkyGlow's main window: the map of the cities (CityMap), the list of the cities and the menus.
 */
public class SkyGlow extends JFrame implements ActionListener {

	CitiesArea ctsarea;
	CityMap cm;

	//list of the cities, refreshed by CityMap when a city is split
	public JComboBox<String> combobox1;
	public JButton button1;

	public static void main(String[] args) {
		SkyGlow app = new SkyGlow(new CitiesArea(800, 400));
		app.setLocationRelativeTo(null);
		app.setVisible(true);
	}

	/**
	 * Reads the data from the data folder of ctsarea and builds the window.
	 *
	 * @param ctsarea CitiesArea holding the cities, the data folder and the zoom
	 */
	public SkyGlow(CitiesArea ctsarea) {
		this.ctsarea = ctsarea;
		// Font size grows with zoom, e.g. zoom 1.25 gives 15 points; the dialogs take this font
		// from ctsarea.
		ctsarea.myFont = new Font("SansSerif", Font.PLAIN, (int) (12 * ctsarea.zoom));

		//spectra first: the city files look their spectrum up
		ctsarea.readSpectra();
		ctsarea.readAlbedos();
		ctsarea.readAsymmetries();
		ctsarea.readHorizonts();
		ctsarea.readCefs();
		ctsarea.readClouds();
		ctsarea.readPerceptions();
		// Needs the spectra already read, since the allowed wavelength interval comes from them.
		ctsarea.findLambdaInterval();

		setTitle("SkyGlow");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// The map is created before readCities, which receives it.
		cm = new CityMap(this, ctsarea);
		cm.mousemode = 1;
		ctsarea.readCities(cm);
		// With cities loaded the view is fitted to their bounding box; with none the map keeps its
		// global view.
		if (ctsarea.numberofcities > 0) {
			cm.globalview = false;
			cm.setScale(ctsarea.xmin, ctsarea.xmax, ctsarea.ymin, ctsarea.ymax);
		}
		add(cm, BorderLayout.CENTER);

		combobox1 = new JComboBox<String>();
		combobox1.setFont(ctsarea.myFont);
		// Items follow the order of ctsarea.mesto, so the selected index is a city index (used
		// when opening the city dialog).
		for (int i = 0; i < ctsarea.numberofcities; i++) {
			// The country is shown in brackets only when it is not empty.
			if (!ctsarea.mesto[i].shortcountryname.equals("")) combobox1.addItem(ctsarea.mesto[i].fullcityname + " (" + ctsarea.mesto[i].shortcountryname + ")");
			else combobox1.addItem(ctsarea.mesto[i].fullcityname);
		}

		button1 = new JButton("Set city parameters...");
		button1.setFont(ctsarea.myFont);
		button1.addActionListener(this);

		JPanel panel = new JPanel();
		panel.add(combobox1);
		panel.add(button1);
		add(panel, BorderLayout.SOUTH);

		JMenuBar menubar = new JMenuBar();
		JMenu menu = addMenu(menubar, "Calculation");
		addItem(menu, new JMenuItem("Prepare calculation"));
		addItem(menu, new JMenuItem("Read configuration"));
		menu = addMenu(menubar, "Cities");
		addItem(menu, new JMenuItem("Switch all cities on"));
		addItem(menu, new JMenuItem("Switch all cities off"));
		addItem(menu, new JMenuItem("Select most important cities..."));
		addItem(menu, new JMenuItem("Set parameters of the lit cities..."));
		addItem(menu, new JMenuItem("Split / enlarge a city"));
		addItem(menu, new JMenuItem("Load cities near the observer..."));
		menu = addMenu(menubar, "Tools");
		addItem(menu, new JMenuItem("Update city files..."));
		addItem(menu, new JMenuItem("Calibrate lumens from VIIRS..."));
		menu = addMenu(menubar, "View");
		addItem(menu, new JCheckBoxMenuItem("Show grid", cm.showgrid));
		addItem(menu, new JCheckBoxMenuItem("Show city names", cm.showcitynames));
		addItem(menu, new JCheckBoxMenuItem("Show scale", cm.showscale));
		setJMenuBar(menubar);

		pack();
	}

	JMenu addMenu(JMenuBar menubar, String text) {
		JMenu menu = new JMenu(text);
		menu.setFont(ctsarea.myFont);
		menubar.add(menu);
		return menu;
	}

	void addItem(JMenu menu, JMenuItem item) {
		item.setFont(ctsarea.myFont);
		item.addActionListener(this);
		menu.add(item);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// getSelectedIndex is -1 for an empty list, so the button then does nothing.
		if (command.equals("Set city parameters...") && combobox1.getSelectedIndex() >= 0) {
			cm.cityclicked = combobox1.getSelectedIndex();
			cm.processCityDialog();
		}

		// The calculation is prepared only when OverlapProblem(true) returns false.
		if (command.equals("Prepare calculation") && !ctsarea.OverlapProblem(true))
			ctsarea.pripravVypocet();

		if (command.equals("Read configuration"))
			ctsarea.readConfiguration();

		if (command.equals("Switch all cities on"))
			ctsarea.SwitchAllCities(true);

		if (command.equals("Switch all cities off"))
			ctsarea.SwitchAllCities(false);

		if (command.equals("Select most important cities...")) {
			ImportantCitiesDialog dialog = new ImportantCitiesDialog(ctsarea, true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.result == 0) {
				// The number goes into a local first; since the exponent parse throws before its
				// assignment, a bad entry leaves both fields as they were, and the return skips
				// SelectMostImportantCities and the repaint.
				try { // a number that can't be read selects nothing
					int number = Integer.parseInt(dialog.getNumber().trim());
					ctsarea.powerlawexponent = Double.parseDouble(dialog.getExponent().trim());
					ctsarea.numberofimportantcities = number;
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "The number of cities and the exponent must be numbers", "Select most important cities", JOptionPane.ERROR_MESSAGE);
					return;
				}
				ctsarea.SelectMostImportantCities();
			}
		}

		if (command.equals("Set parameters of the lit cities...")) {
			CEFchangeDialog dialog = new CEFchangeDialog(ctsarea);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The dialog is disposed before its result is read; result stays readable as an
			// ordinary field.
			dialog.dispose();
			if (dialog.result == 0) {
				for (int i = 0; i < ctsarea.numberofcities; i++) {
					// Only lit cities are changed.
					if (!ctsarea.mesto[i].light) continue;
					Cef cef = ctsarea.mesto[i].cef;
					// Each tmpset flag decides whether its value overwrites the city's;
					// population-based emission sets emissionunit to -1 and totalemission to
					// population times lumens per head, e.g. 1000 people at 800 give 800000.
					if (ctsarea.tmpsetlumenspopul) {
						cef.totemperhab = ctsarea.tmplumenspopul;
						cef.emissionunit = -1;
						cef.totalemission = ctsarea.mesto[i].population * cef.totemperhab;
					}
					if (ctsarea.tmpsetsurfacereflectance) cef.surfacereflectance = ctsarea.tmpsurfacereflectance;
					if (ctsarea.tmpsetupwardfraction) cef.upwardfraction = ctsarea.tmpupwardfraction;
					if (ctsarea.tmpsetspectrum) cef.cefspectrumindex = ctsarea.tmpspectrumindex;
				}
				// The flags are cleared only after an OK.
				ctsarea.tmpsetlumenspopul = ctsarea.tmpsetsurfacereflectance = ctsarea.tmpsetupwardfraction = ctsarea.tmpsetspectrum = false;
			}
		}

		//the user then clicks the city, a vertex, the new point, a vertex, and double-clicks
		if (command.equals("Split / enlarge a city"))
			cm.mousemode = 3;

		if (command.equals("Load cities near the observer...")) {
			LoadCitiesDialog dialog = new LoadCitiesDialog(ctsarea);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}

		if (command.equals("Update city files..."))
			ctsarea.UpdateAllCityFiles(cm);

		if (command.equals("Calibrate lumens from VIIRS...")) {
			// The chooser opens in the data folder; the chosen file is stored in ctsarea before
			// calibration runs.
			JFileChooser chooser = new JFileChooser(ctsarea.datapath);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				ctsarea.viirsfullfilename = chooser.getSelectedFile();
				ctsarea.CallibrateAllCities(cm);
			}
		}

		// The check box menu item has already toggled itself, so its new state is copied to the
		// map.
		if (command.equals("Show grid"))
			cm.showgrid = ((JCheckBoxMenuItem) e.getSource()).isSelected();
		if (command.equals("Show city names"))
			cm.showcitynames = ((JCheckBoxMenuItem) e.getSource()).isSelected();
		if (command.equals("Show scale"))
			cm.showscale = ((JCheckBoxMenuItem) e.getSource()).isSelected();

		// Runs after every command except the early return, so view changes and city edits appear
		// at once.
		cm.repaint();
	}

}
