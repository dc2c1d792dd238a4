/*
 * Builds a modal editor for the emission settings of one city, read from and written back to the
 * entry at ctsarea.mesto[index]. The constructor lays out three tabbed cards with absolute bounds
 * scaled by ctsarea.zoom. It fills the two combo boxes from ctsarea's cefdata and spectrum arrays,
 * then copies the city's current values into the controls. On OK, all five numeric fields are
 * parsed first, and only then does dataFromDialogToProgram overwrite the city. The caller learns
 * which button closed the dialog from result, which is 0 for OK and 1 for Cancel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 *  Definition of the city-related dialog.
 */
public class CityDialog extends JDialog implements ActionListener {

	/**
	 * Shared model holding the city array, the data lists for the combo boxes, the font and the
	 * zoom factor; the dialog edits the city's cef object in place.
	 */
	CitiesArea ctsarea;

	/**
	 * Position of the edited city in ctsarea.mesto, used on every read and write.
	 */
	int index;

	JLabel label1;
	JLabel label2;
	JLabel label8;
	JLabel label9;

	/**
	 * Lumens per habitant, multiplied by population when the population-based mode is chosen.
	 */
	public JTextArea totemperhab;

	public JTextArea totem;
	public JRadioButton totallumens;
	public JRadioButton totalwatts;
	public JRadioButton totalpopul;
	ButtonGroup buttongroup1;

	public JTextArea population;

	public JRadioButton cosine;
	public JRadioButton garstang;
	public JRadioButton ceffile;
	ButtonGroup buttongroup2;

	public JComboBox<String> combobox1;
	public JTextArea surfacereflectance;
	public JTextArea upwardfraction;

	JLabel label5;
	JLabel label6;
	JLabel label7;

	public JComboBox<String> combobox2;

	public JButton button1;
	public JButton button2;

	/**
	 * Starts at 2, so a caller can tell that neither button has been pressed yet, for example
	 * after the window was closed from its title bar.
	 */
	public int result = 2; //0=OK,1=Cancel
	double zoom;
	/**
	 * Base window size in unscaled pixels; every size and position below is multiplied by zoom the
	 * same way.
	 */
	int winsizex = 515, winsizey = 270;

	/**
	 * Dialog for editing the emission function of one city
	 * 
	 * @param ctsareain CitiesArea holding the cities
	 * @param index index to the array of cities
	 */
	public CityDialog(CitiesArea ctsareain, int index) {

		ctsarea = ctsareain;
		this.index = index;

		zoom = ctsarea.zoom;

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		setModalityType(ModalityType.APPLICATION_MODAL);

		setTitle("City emission function - " + ctsarea.mesto[index].fullcityname);
		// With zoom 1.5 the window becomes 772 by 405, since (int) truncates 772.5.
		setSize((int) (zoom * winsizex), (int) (zoom * winsizey));
		// No layout manager, so every component needs explicit setBounds or it stays zero-sized
		// and invisible.
		getContentPane().setLayout(null);

		// CREATE BUTTONS

		button1 = new JButton("OK");
		button1.setBounds((int) (zoom * 130), (int) (zoom * 185), (int) (zoom * 100), (int) (zoom * 25));
		button1.setFont(ctsarea.myFont);
		button1.addActionListener(this);
		button1.setActionCommand("OK");
		getContentPane().add(button1);

		button2 = new JButton("Cancel");
		button2.setBounds((int) (zoom * 250), (int) (zoom * 185), (int) (zoom * 100), (int) (zoom * 25));
		button2.setFont(ctsarea.myFont);
		button2.addActionListener(this);
		button2.setActionCommand("Cancel");
		getContentPane().add(button2);

		// ////////////////////////////////////////////////////
		// THREE TABS

		// Create the "cards".
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBounds((int) (zoom * 0), (int) (zoom * 0), (int) (zoom * 500), (int) (zoom * 170));
		tabbedPane.setFont(ctsarea.myFont);

		// JDialog.add forwards to the content pane, so the tabs fill the top 170 scaled pixels
		// above the buttons.
		add(tabbedPane);

		JPanel card1 = new JPanel();
		card1.setLayout(null);
		tabbedPane.addTab("Total emission", null, card1, "Set the total emmision of the city");

		JPanel card2 = new JPanel();
		card2.setLayout(null);
		tabbedPane.addTab("Angular dependence", null, card2,
				"Set the angular dependence of the city emission function");

		JPanel card3 = new JPanel();
		card3.setLayout(null);
		tabbedPane.addTab("Spectral dependence", null, card3,
				"Set the wavelength dependence of the city emission function, surface reflectance, ...");

		// /////////////////////////////////////////////////////////////////
		// FIRST CARD - total emission

		buttongroup1 = new ButtonGroup();

		totalwatts = new JRadioButton("Total emission in watts (W)");
		totalwatts.setBounds((int) (zoom * 10), (int) (zoom * 10), (int) (zoom * 240), (int) (zoom * 25));
		totalwatts.setFont(ctsarea.myFont);
		// A Swing component has one parent, so the card.add that follows moves it off the content
		// pane and onto the card.
		getContentPane().add(totalwatts);
		card1.add(totalwatts);
		buttongroup1.add(totalwatts);

		totallumens = new JRadioButton("Total emission in lumens (lm)");
		totallumens.setBounds((int) (zoom * 10), (int) (zoom * 40), (int) (zoom * 240), (int) (zoom * 25));
		totallumens.setFont(ctsarea.myFont);
		getContentPane().add(totallumens);
		card1.add(totallumens);
		buttongroup1.add(totallumens);

		totem = new JTextArea("");
		getContentPane().add(totem);
		card1.add(totem);
		totem.setBounds((int) (zoom * 250), (int) (zoom * 40), (int) (zoom * 70), (int) (zoom * 25));
		totem.setFont(ctsarea.myFont);

		totalpopul = new JRadioButton("Based on the city population");
		totalpopul.setBounds((int) (zoom * 10), (int) (zoom * 70), (int) (zoom * 240), (int) (zoom * 25));
		totalpopul.setFont(ctsarea.myFont);
		getContentPane().add(totalpopul);
		card1.add(totalpopul);
		buttongroup1.add(totalpopul);

		totemperhab = new JTextArea("");
		getContentPane().add(totemperhab);
		card1.add(totemperhab);
		totemperhab.setBounds((int) (zoom * 250), (int) (zoom * 70), (int) (zoom * 70), (int) (zoom * 25));
		totemperhab.setFont(ctsarea.myFont);

		// ////////////////////////

		label9 = new JLabel("Watts or Lumens");
		label9.setBounds((int) (zoom * 330), (int) (zoom * 40), (int) (zoom * 150), (int) (zoom * 25));
		label9.setFont(ctsarea.myFont);
		getContentPane().add(label9);
		card1.add(label9);

		label1 = new JLabel("lumens per habitant");
		label1.setBounds((int) (zoom * 330), (int) (zoom * 70), (int) (zoom * 150), (int) (zoom * 25));
		label1.setFont(ctsarea.myFont);
		getContentPane().add(label1);
		card1.add(label1);

		label2 = new JLabel("(typically 500-1000 lm / habitant)");
		label2.setBounds((int) (zoom * 30), (int) (zoom * 90), (int) (zoom * 250), (int) (zoom * 25));
		label2.setFont(ctsarea.myFont);
		getContentPane().add(label2);
		card1.add(label2);

		population = new JTextArea("");
		getContentPane().add(population);
		card1.add(population);
		population.setBounds((int) (zoom * 250), (int) (zoom * 100), (int) (zoom * 70), (int) (zoom * 25));
		population.setFont(ctsarea.myFont);

		label8 = new JLabel("is the city population");
		label8.setBounds((int) (zoom * 330), (int) (zoom * 100), (int) (zoom * 150), (int) (zoom * 25));
		label8.setFont(ctsarea.myFont);
		getContentPane().add(label8);
		card1.add(label8);

		// /////////////////////////////////////////////////////////////////
		// SECOND CARD

		buttongroup2 = new ButtonGroup();

		// Cosine starts selected, so the angular group is never empty even if
		// dataFromProgramToDialog matches no case.
		cosine = new JRadioButton("Cosine", null, true);
		cosine.setBounds((int) (zoom * 10), (int) (zoom * 10), (int) (zoom * 100), (int) (zoom * 25));
		cosine.setFont(ctsarea.myFont);
		getContentPane().add(cosine);
		card2.add(cosine);
		buttongroup2.add(cosine);

		garstang = new JRadioButton("Garstang");
		garstang.setBounds((int) (zoom * 10), (int) (zoom * 40), (int) (zoom * 100), (int) (zoom * 25));
		garstang.setFont(ctsarea.myFont);
		getContentPane().add(garstang);
		card2.add(garstang);
		buttongroup2.add(garstang);

		ceffile = new JRadioButton("Data file (not implemented yet):");
		ceffile.setBounds((int) (zoom * 10), (int) (zoom * 70), (int) (zoom * 200), (int) (zoom * 25));
		ceffile.setFont(ctsarea.myFont);
		getContentPane().add(ceffile);
		card2.add(ceffile);
		buttongroup2.add(ceffile);

		// surface reflectance field
		surfacereflectance = new JTextArea("0");
		surfacereflectance.setBounds((int) (zoom * 160), (int) (zoom * 12), (int) (zoom * 50), (int) (zoom * 25));
		surfacereflectance.setFont(ctsarea.myFont);
		getContentPane().add(surfacereflectance);
		card2.add(surfacereflectance);

		label5 = new JLabel("Fraction of the light isotropically reflected");
		label5.setBounds((int) (zoom * 220), (int) (zoom * 10), (int) (zoom * 400), (int) (zoom * 25));
		label5.setFont(ctsarea.myFont);
		getContentPane().add(label5);
		card2.add(label5);

		// upward radiation fraction field
		upwardfraction = new JTextArea("0.15");
		upwardfraction.setBounds((int) (zoom * 160), (int) (zoom * 42), (int) (zoom * 50), (int) (zoom * 25));
		upwardfraction.setFont(ctsarea.myFont);
		getContentPane().add(upwardfraction);
		card2.add(upwardfraction);

		label6 = new JLabel("Fraction of the light radiated directly upwards");
		label6.setBounds((int) (zoom * 220), (int) (zoom * 40), (int) (zoom * 400), (int) (zoom * 25));
		label6.setFont(ctsarea.myFont);
		getContentPane().add(label6);
		card2.add(label6);

		combobox1 = new JComboBox<String>();
		combobox1.setBounds((int) (zoom * 30), (int) (zoom * 100), (int) (zoom * 440), (int) (zoom * 25));
		combobox1.setFont(ctsarea.myFont);
		// Items are added in array order, so a combo index equals the matching cefdata index that
		// is stored back into the city.
		for (int i = 0; i < ctsarea.numberofcefdatas; i++)
			combobox1.addItem(ctsarea.cefdata[i].filename + " (" + ctsarea.cefdata[i].name + ")");
		getContentPane().add(combobox1);
		card2.add(combobox1);

		// /////////////////////////////////////////////////////////////////
		// THIRD CARD - wavelength dependence

		label7 = new JLabel("Spectrum data file:");
		label7.setBounds((int) (zoom * 10), (int) (zoom * 30), (int) (zoom * 350), (int) (zoom * 25));
		label7.setFont(ctsarea.myFont);
		getContentPane().add(label7);
		card3.add(label7);

		combobox2 = new JComboBox<String>();
		combobox2.setBounds((int) (zoom * 10), (int) (zoom * 60), (int) (zoom * 460), (int) (zoom * 25));
		combobox2.setFont(ctsarea.myFont);
		// Same ordering rule for the spectrum list: combo index equals spectrum array index.
		for (int i = 0; i < ctsarea.numberofspectra; i++)
			combobox2.addItem(ctsarea.spectrum[i].filename + " (" + ctsarea.spectrum[i].name + ")");
		getContentPane().add(combobox2);
		card3.add(combobox2);

		// Tune the radiobuttons according to the zoom
		Tools tools = new Tools();
		tools.scaleRadioButtonIcon(totallumens);
		tools.scaleRadioButtonIcon(totalwatts);
		tools.scaleRadioButtonIcon(totalpopul);
		tools.scaleRadioButtonIcon(garstang);
		tools.scaleRadioButtonIcon(ceffile);
		tools.scaleRadioButtonIcon(cosine);

		// Set data from program to the dialog
		dataFromProgramToDialog();
	}

	// ///////////////////////////////////////////////////////////////////////
	// ACTION LISTENER

	public void actionPerformed(ActionEvent e) {

		// Matches the strings set with setActionCommand on the two buttons.
		String command = e.getActionCommand();

		if (command.equals("OK")) {
			try { // a number that can't be read leaves the city as it was
				// All five fields are checked even when the chosen mode ignores some of them, so,
				// for example, an empty totem blocks OK in population mode.
				for (JTextArea field : new JTextArea[] { totemperhab, population, totem, upwardfraction, surfacereflectance })
					Double.parseDouble(field.getText());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Each field must hold a number", "City emission function", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Result is set before the dialog hides, so the caller, blocked in the modal
			// setVisible(true), sees 0 when it resumes.
			result = 0; // OK pressed
			dataFromDialogToProgram();
			setVisible(false);
			System.out.println("CEF of city " + ctsarea.mesto[index].fullcityname + " was updated");
		}

		if (command.equals("Cancel")) {
			result = 1; // Cancel pressed
			setVisible(false); // ... hide (has to be reshown again by program)
		}
	};

	// ////////////////////////////////////////////////////////////
	// DATA EXCHANGE ROUTINES

	void dataFromProgramToDialog() { // Show data from actual city in the dialog

		// Scientific notation with three decimals, for example 12345678 becomes "1.235e+07". In
		// comma-decimal locales it would come out as "1,235e+07", so the comma is swapped back to
		// a dot for Double.parseDouble.
		totem.setText(String.format("%.3e", ctsarea.mesto[index].cef.totalemission).replace(",", "."));

		totemperhab.setText(String.valueOf(ctsarea.mesto[index].cef.totemperhab));

		// Rounds to a whole number with no grouping separators, for example 50000.4 becomes
		// "50000".
		population.setText(String.format("%.0f", (ctsarea.mesto[index].population)).replace(",", "."));

		// The unit codes are -1 for population, 0 for watts and 1 for lumens. Any other value
		// leaves the first group with no button selected.
		switch (ctsarea.mesto[index].cef.emissionunit) {
		case -1:
			totalpopul.setSelected(true);
			totalwatts.setSelected(false);
			totallumens.setSelected(false);
			break;
		case 0:
			totalpopul.setSelected(false);
			totalwatts.setSelected(true);
			totallumens.setSelected(false);
			break;
		case 1:
			totalpopul.setSelected(false);
			totalwatts.setSelected(false);
			totallumens.setSelected(true);
			break;
		}

		// The shape codes -1 and 0 both show as cosine, and 1 shows as garstang. Any value not
		// listed keeps cosine, the constructor's default.
		switch (ctsarea.mesto[index].cef.ceftype) {
		case -1:
		case 0:
			cosine.setSelected(true);
			garstang.setSelected(false);
			ceffile.setSelected(false);
			break;
		case 1:
			cosine.setSelected(false);
			garstang.setSelected(true);
			ceffile.setSelected(false);
			break;
		case 2:
			garstang.setSelected(true);
			break;
		}

		surfacereflectance.setText(String.valueOf(ctsarea.mesto[index].cef.surfacereflectance));
		upwardfraction.setText(String.valueOf(ctsarea.mesto[index].cef.upwardfraction));
		// JComboBox throws IllegalArgumentException for an index below -1 or at or past the item
		// count, so the stored indices must fit the lists filled in the constructor.
		combobox1.setSelectedIndex(ctsarea.mesto[index].cef.cefdataindex);
		combobox2.setSelectedIndex(ctsarea.mesto[index].cef.cefspectrumindex);
	}

	// --------------------------------------------------------------------

	void dataFromDialogToProgram() { // Send data from the dialog to the city

		// Population and totemperhab are parsed first because the population-based total below
		// needs both. The parses rely on actionPerformed having checked the text.
		ctsarea.mesto[index].cef.totemperhab = Double.parseDouble(totemperhab.getText());
		ctsarea.mesto[index].population = Double.parseDouble(population.getText());
		ctsarea.mesto[index].cef.totalemission = Double.parseDouble(totem.getText());
		// In population mode the typed total is replaced by a product, for example 50000 habitants
		// times 800 lm gives 4.0e7.
		if (totalpopul.isSelected())
			ctsarea.mesto[index].cef.totalemission = ctsarea.mesto[index].population
					* ctsarea.mesto[index].cef.totemperhab;

		// At most one button of the group is selected. If none is, emissionunit keeps its old
		// value.
		if (totalpopul.isSelected())
			ctsarea.mesto[index].cef.emissionunit = -1;
		if (totalwatts.isSelected())
			ctsarea.mesto[index].cef.emissionunit = 0;
		if (totallumens.isSelected())
			ctsarea.mesto[index].cef.emissionunit = 1;

		// Cosine stores 0, and garstang and the data-file choice both store 1. The data index is
		// saved whatever shape is chosen.
		if (cosine.isSelected())
			ctsarea.mesto[index].cef.ceftype = 0;
		if (garstang.isSelected())
			ctsarea.mesto[index].cef.ceftype = 1;
		// getSelectedIndex gives -1 when the list is empty.
		ctsarea.mesto[index].cef.cefdataindex = combobox1.getSelectedIndex();
		if (ceffile.isSelected())
			ctsarea.mesto[index].cef.ceftype = 1;
		ctsarea.mesto[index].cef.upwardfraction = Double.parseDouble(upwardfraction.getText());
		ctsarea.mesto[index].cef.surfacereflectance = Double.parseDouble(surfacereflectance.getText());
		ctsarea.mesto[index].cef.cefspectrumindex = combobox2.getSelectedIndex();
	}
}
