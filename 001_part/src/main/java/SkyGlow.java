import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * SkyGlow's main window: the map of the cities (CityMap) and the list of the cities.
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
		ctsarea.myFont = new Font("SansSerif", Font.PLAIN, (int) (12 * ctsarea.zoom));

		//spectra first: the city files look their spectrum up
		ctsarea.readSpectra();
		ctsarea.readAlbedos();
		ctsarea.readAsymmetries();
		ctsarea.readHorizonts();
		ctsarea.readCefs();
		ctsarea.readClouds();
		ctsarea.readPerceptions();
		ctsarea.findLambdaInterval();

		setTitle("SkyGlow");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		cm = new CityMap(this, ctsarea);
		cm.mousemode = 1;
		ctsarea.readCities(cm);
		if (ctsarea.numberofcities > 0) {
			cm.globalview = false;
			cm.setScale(ctsarea.xmin, ctsarea.xmax, ctsarea.ymin, ctsarea.ymax);
		}
		add(cm, BorderLayout.CENTER);

		combobox1 = new JComboBox<String>();
		combobox1.setFont(ctsarea.myFont);
		for (int i = 0; i < ctsarea.numberofcities; i++) {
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

		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("Set city parameters...") && combobox1.getSelectedIndex() >= 0) {
			cm.cityclicked = combobox1.getSelectedIndex();
			cm.processCityDialog();
		}
	}

}
