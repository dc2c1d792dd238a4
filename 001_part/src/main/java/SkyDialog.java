/*
 * Edits the observer's sky parameters and the calculation settings of CitiesArea in a modal dialog
 * of five tabs. The constructor lays out the fields and fills the combo boxes from the CitiesArea
 * data lists, then copies the current values into them with dataFromProgramToDialog. OK calls
 * dataFromDialogToProgram, which checks every number and the wavelength interval before writing
 * anything back, and hides the dialog only when that succeeds. The caller reads result after the
 * dialog is hidden. Combo box positions equal indices into the CitiesArea arrays, which is how the
 * observer stores its file choices.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 *  Definition of the dialog for the sky parameters: the observer's atmosphere, clouds, spectral band and output,
 *  horizon masking and the calculation settings, as they are written into results/MSNsR_v6.cfg.
 */
public class SkyDialog extends JDialog implements ActionListener {

	/**
	 * Holds the observer and the data lists; both directions of data exchange go through it.
	 */
	CitiesArea ctsarea;

	public JTabbedPane tabbedPane;

	public JTextArea othickness;
	public JTextArea angstrom;
	public JTextArea scale_height;
	public JTextArea gradient;
	public JComboBox<String> albedofile;
	public JComboBox<String> asymmetryfile;

	public JRadioButton clear;
	public JRadioButton cloudy;
	ButtonGroup buttongroup1;
	public JTextArea coverage;
	public JTextArea seed;
	public JTextArea altitude;
	public JTextArea topaltitude;
	public JComboBox<String> cloudfile;
	public JCheckBox render;

	public JRadioButton energetic;
	public JRadioButton visual;
	ButtonGroup buttongroup2;
	public JTextArea lambdamin;
	public JTextArea lambdamax;
	public JTextArea lambdastep;

	public JCheckBox masking;
	public JComboBox<String> horizonfile;

	public JTextArea projectname;
	public JTextArea calculationname;
	public JTextArea samples;
	public JTextArea supersampling;

	public JButton button1;
	public JButton button2;

	/**
	 * Starts at 2 and stays there when the dialog is closed with the window's close box, so
	 * callers can tell that case from OK and Cancel.
	 */
	public int result = 2; //0=OK,1=Cancel
	double zoom;
	/**
	 * Logical window size; multiplied by zoom, e.g. zoom 1.5 gives 772 x 540 pixels.
	 */
	int winsizex = 515, winsizey = 360;

	/**
	 * Dialog for editing the sky parameters
	 * 
	 * @param ctsareain CitiesArea holding the observer and the data files
	 * @param index index of the city under the click that opened the dialog (-1 = none)
	 */
	public SkyDialog(CitiesArea ctsareain, int index) {

		// Must be set first: every layout helper reads ctsarea.myFont and the constructor reads
		// ctsarea.zoom.
		ctsarea = ctsareain;

		zoom = ctsarea.zoom;

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		setModalityType(ModalityType.APPLICATION_MODAL);

		setTitle("Sky parameters");
		// Casting truncates, so a fractional product loses its decimals.
		setSize((int) (zoom * winsizex), (int) (zoom * winsizey));
		getContentPane().setLayout(null);

		// CREATE BUTTONS

		button1 = new JButton("OK");
		// The buttons sit at y 275, below the 260-high tab pane, so the two never overlap.
		button1.setBounds((int) (zoom * 130), (int) (zoom * 275), (int) (zoom * 100), (int) (zoom * 25));
		button1.setFont(ctsarea.myFont);
		button1.addActionListener(this);
		button1.setActionCommand("OK");
		getContentPane().add(button1);

		button2 = new JButton("Cancel");
		button2.setBounds((int) (zoom * 250), (int) (zoom * 275), (int) (zoom * 100), (int) (zoom * 25));
		button2.setFont(ctsarea.myFont);
		button2.addActionListener(this);
		button2.setActionCommand("Cancel");
		getContentPane().add(button2);

		// ////////////////////////////////////////////////////
		// FIVE TABS

		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds((int) (zoom * 0), (int) (zoom * 0), (int) (zoom * 500), (int) (zoom * 260));
		tabbedPane.setFont(ctsarea.myFont);

		// JDialog.add puts the tab pane on the content pane, whose null layout makes setBounds
		// decide its place.
		add(tabbedPane);

		// Tabs appear in the order of these calls.
		JPanel card1 = card("Aerosols", "Set the aerosol properties of the atmosphere");
		JPanel card2 = card("Clouds", "Set the cloud layer");
		JPanel card3 = card("Spectrum and output", "Set the spectral band and the output unit");
		JPanel card4 = card("Horizon", "Set the obstacles blocking the light near the horizon");
		JPanel card5 = card("Calculation", "Set the project and the sampling of the calculation");

		// /////////////////////////////////////////////////////////////////
		// FIRST CARD - aerosols

		othickness = field(card1, 10, 10, 70, "Aerosol optical thickness at 500 nm");
		angstrom = field(card1, 10, 40, 70, "Angstrom exponent");
		scale_height = field(card1, 10, 70, 70, "Scale height of the molecular atmosphere (km)");
		gradient = field(card1, 10, 100, 70, "Vertical gradient of aerosol concentration (1/km)");

		albedofile = comboBox(card1, 130, "Single scattering albedo:");
		// Items are added in array order, so a combo index is the same number as the index into
		// ctsarea.albedo; the same holds for the asymmetry, cloud and horizon boxes.
		for (int i = 0; i < ctsarea.numberofalbedos; i++)
			albedofile.addItem(ctsarea.albedo[i].filename + " (" + ctsarea.albedo[i].name + ")");

		asymmetryfile = comboBox(card1, 160, "Asymmetry parameter:");
		for (int i = 0; i < ctsarea.numberofasymmetries; i++)
			asymmetryfile.addItem(ctsarea.asymmetry[i].filename + " (" + ctsarea.asymmetry[i].name + ")");

		// /////////////////////////////////////////////////////////////////
		// SECOND CARD - clouds

		buttongroup1 = new ButtonGroup();

		clear = new JRadioButton("Clear sky");
		place(card2, clear, 10, 10, 150);
		// The button group keeps at most one of clear and cloudy selected.
		buttongroup1.add(clear);

		cloudy = new JRadioButton("Cloudy sky");
		place(card2, cloudy, 170, 10, 150);
		buttongroup1.add(cloudy);

		coverage = field(card2, 10, 40, 70, "Fraction of the sky covered by clouds (0 - 1)");
		seed = field(card2, 10, 70, 70, "Random seed of the cloud field (negative = new each run)");
		altitude = field(card2, 10, 100, 70, "Altitude of the cloud base (km)");
		topaltitude = field(card2, 10, 130, 70, "Altitude of the cloud top (km)");

		cloudfile = comboBox(card2, 160, "Cloud reflectance:");
		for (int i = 0; i < ctsarea.numberofclouds; i++)
			cloudfile.addItem(ctsarea.cloud[i].filename + " (" + ctsarea.cloud[i].name + ")");

		render = new JCheckBox("Render images of the cloud field");
		place(card2, render, 10, 190, 400);

		// /////////////////////////////////////////////////////////////////
		// THIRD CARD - spectrum and output

		buttongroup2 = new ButtonGroup();

		energetic = new JRadioButton("Energetic output (W, W/m2, W/m2/sr)");
		place(card3, energetic, 10, 10, 400);
		buttongroup2.add(energetic);

		visual = new JRadioButton("Visual output (lumen, lux, cd/m2)");
		place(card3, visual, 10, 40, 400);
		buttongroup2.add(visual);

		lambdamin = field(card3, 10, 70, 70, "Minimum wavelength (nm)");
		lambdamax = field(card3, 10, 100, 70, "Maximum wavelength (nm)");
		lambdastep = field(card3, 10, 130, 70, "Wavelength step (nm)");

		// The interval is put in the label text once, when the dialog is built.
		place(card3, new JLabel("Allowed interval: " + ctsarea.maxlambdamin + " - " + ctsarea.minlambdamax + " nm"), 10, 160, 400);

		// /////////////////////////////////////////////////////////////////
		// FOURTH CARD - horizon

		masking = new JCheckBox("Mask the horizon with the obstacles of the file:");
		place(card4, masking, 10, 10, 400);

		horizonfile = new JComboBox<String>();
		place(card4, horizonfile, 10, 40, 460);
		// Uses place directly rather than comboBox because the check box above serves as its
		// label.
		for (int i = 0; i < ctsarea.numberofhorizonts; i++)
			horizonfile.addItem(ctsarea.horizont[i].filename + " (" + ctsarea.horizont[i].name + ")");

		// /////////////////////////////////////////////////////////////////
		// FIFTH CARD - calculation

		projectname = field(card5, 10, 10, 300, "Project name");
		calculationname = field(card5, 10, 40, 300, "Calculation name");
		samples = field(card5, 10, 70, 70, "Number of sampling points over the sphere");
		supersampling = field(card5, 10, 100, 70, "City supersampling (light sources per element)");

		// Tune the radiobuttons and checkboxes according to the zoom
		Tools tools = new Tools();
		// Done after place has set the zoomed fonts, since Tools sizes each icon to its button's
		// font.
		tools.scaleRadioButtonIcon(clear);
		tools.scaleRadioButtonIcon(cloudy);
		tools.scaleRadioButtonIcon(energetic);
		tools.scaleRadioButtonIcon(visual);
		tools.scaleCheckBoxIcon(render);
		tools.scaleCheckBoxIcon(masking);

		// Set data from program to the dialog
		dataFromProgramToDialog();
	}

	// ///////////////////////////////////////////////////////////////////////
	// LAYOUT ROUTINES

	JPanel card(String title, String tip) {
		// The null layout lets the helpers below place components by absolute, zoomed bounds.
		JPanel card = new JPanel();
		card.setLayout(null);
		tabbedPane.addTab(title, null, card, tip);
		return card;
	}

	void place(JPanel card, JComponent component, int x, int y, int width) {
		// Every component gets the same row height of 25 logical units, scaled by zoom.
		component.setBounds((int) (zoom * x), (int) (zoom * y), (int) (zoom * width), (int) (zoom * 25));
		component.setFont(ctsarea.myFont);
		card.add(component);
	}

	// text field with its label on the right
	JTextArea field(JPanel card, int x, int y, int width, String label) {
		JTextArea field = new JTextArea("");
		place(card, field, x, y, width);
		// Puts the label 10 units right of the field and stretches it to end at 490, e.g. x 10 and
		// width 70 give a label at 90 of width 400; with width 300 it starts at 320 and is 170
		// wide.
		place(card, new JLabel(label), x + width + 10, y, 480 - x - width);
		return field;
	}

	// combo box with its label on the left
	JComboBox<String> comboBox(JPanel card, int y, String label) {
		// Label from 10 to 190, combo box from 190 to 480, whatever the label text.
		place(card, new JLabel(label), 10, y, 180);
		JComboBox<String> combobox = new JComboBox<String>();
		place(card, combobox, 190, y, 290);
		return combobox;
	}

	// ///////////////////////////////////////////////////////////////////////
	// ACTION LISTENER

	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		// The && calls dataFromDialogToProgram only for OK; when it returns false the dialog stays
		// open and result is unchanged.
		if (command.equals("OK") && dataFromDialogToProgram()) {
			result = 0; // OK pressed
			setVisible(false);
			System.out.println("Sky parameters were updated");
		}

		if (command.equals("Cancel")) {
			result = 1; // Cancel pressed
			// Nothing is written back, so the observer keeps the values it had before the dialog
			// opened.
			setVisible(false); // ... hide (has to be reshown again by program)
		}
	};

	// ////////////////////////////////////////////////////////////
	// DATA EXCHANGE ROUTINES

	void dataFromProgramToDialog() { // Show data of the observer in the dialog

		Observer observer = ctsarea.observer;

		othickness.setText(String.valueOf(observer.othickness));
		angstrom.setText(String.valueOf(observer.angstrom));
		scale_height.setText(String.valueOf(observer.scale_height));
		gradient.setText(String.valueOf(observer.gradient));
		// Throws if the index is not below the number of items in the box.
		albedofile.setSelectedIndex(observer.albedodataindex);
		asymmetryfile.setSelectedIndex(observer.asymmetrydataindex);

		// clouds 1 selects clear and 0 selects cloudy; any other value leaves both unselected.
		clear.setSelected(observer.clouds == 1);
		cloudy.setSelected(observer.clouds == 0);
		coverage.setText(String.valueOf(observer.coverage));
		seed.setText(String.valueOf(observer.seed));
		altitude.setText(String.valueOf(observer.altitude));
		topaltitude.setText(String.valueOf(observer.topaltitude));
		cloudfile.setSelectedIndex(observer.clouddataindex);
		render.setSelected(observer.render == 1);

		// outputunit 0 selects energetic and 1 selects visual.
		energetic.setSelected(observer.outputunit == 0);
		visual.setSelected(observer.outputunit == 1);
		lambdamin.setText(String.valueOf(observer.lambdamin));
		lambdamax.setText(String.valueOf(observer.lambdamax));
		lambdastep.setText(String.valueOf(observer.lambdastep));

		// without masking the first horizon file is offered
		masking.setSelected(observer.masking == 1);
		// Math.max turns the -1 stored when masking is off into 0, e.g. -1 gives 0, so the box
		// still shows a file while the check box is clear.
		horizonfile.setSelectedIndex(Math.max(observer.maskingfileindex, 0));

		projectname.setText(ctsarea.projectName);
		calculationname.setText(ctsarea.calculationName);
		samples.setText(String.valueOf(ctsarea.samples));
		supersampling.setText(String.valueOf(ctsarea.supersampling));
	}

	// --------------------------------------------------------------------

	boolean dataFromDialogToProgram() { // Send data from the dialog to the observer, false if refused

		Observer observer = ctsarea.observer;

		// Parses every field once and throws the results away; only after all pass are values
		// assigned, so a refusal never leaves the observer half updated.
		try { // a number that can't be read leaves the observer as it was
			for (JTextArea field : new JTextArea[] { lambdamin, lambdamax, lambdastep, othickness, angstrom, scale_height, gradient, coverage, altitude, topaltitude, supersampling })
				Double.parseDouble(field.getText());
			// Integer.parseInt rejects surrounding spaces, e.g. " 5 ", so the two integer fields
			// are trimmed; Double.parseDouble already ignores them.
			Integer.parseInt(seed.getText().trim());
			Integer.parseInt(samples.getText().trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Each field must hold a number", "Sky parameters", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		double min = Double.parseDouble(lambdamin.getText());
		double max = Double.parseDouble(lambdamax.getText());
		// Only the bounds are checked, e.g. with an allowed 400 - 780 nm a minimum of 380 is
		// refused and nothing is written.
		if (min < ctsarea.maxlambdamin || max > ctsarea.minlambdamax) {
			JOptionPane.showMessageDialog(this, "The wavelengths must lie within the allowed interval " + ctsarea.maxlambdamin + " - "
					+ ctsarea.minlambdamax + " nm", "Spectral interval", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		observer.lambdamin = min;
		observer.lambdamax = max;
		observer.lambdastep = Double.parseDouble(lambdastep.getText());
		// outputunit is 1 only when visual is selected; every other state gives 0.
		observer.outputunit = visual.isSelected() ? 1 : 0;

		observer.othickness = Double.parseDouble(othickness.getText());
		observer.angstrom = Double.parseDouble(angstrom.getText());
		observer.scale_height = Double.parseDouble(scale_height.getText());
		observer.gradient = Double.parseDouble(gradient.getText());
		observer.albedodataindex = albedofile.getSelectedIndex();
		observer.asymmetrydataindex = asymmetryfile.getSelectedIndex();

		// With neither radio button selected this gives 0, the cloudy value.
		observer.clouds = clear.isSelected() ? 1 : 0;
		observer.coverage = Double.parseDouble(coverage.getText());
		observer.seed = Integer.parseInt(seed.getText().trim());
		observer.altitude = Double.parseDouble(altitude.getText());
		observer.topaltitude = Double.parseDouble(topaltitude.getText());
		observer.clouddataindex = cloudfile.getSelectedIndex();
		observer.render = render.isSelected() ? 1 : 0;

		observer.masking = masking.isSelected() ? 1 : 0;
		// Keeps the Observer convention that the file index is -1 whenever masking is 0.
		observer.maskingfileindex = masking.isSelected() ? horizonfile.getSelectedIndex() : -1;

		ctsarea.projectName = projectname.getText();
		ctsarea.calculationName = calculationname.getText();
		// Parsed with the same trimming used in the check above, so it cannot throw here.
		ctsarea.samples = Integer.parseInt(samples.getText().trim());
		ctsarea.supersampling = Double.parseDouble(supersampling.getText());
		return true;
	}
}
