/*
 * Builds a modal dialog that asks for a maximum distance and a folder, then has CitiesArea replace
 * its cities with the ones found there near the observer. The distance field starts at
 * ctsarea.maxdistance and is written back to it only when it parses as a number. Only after that
 * are deleteCities and findNearCities called, in that order, with the chosen folder. Every size
 * and position is multiplied by ctsarea.zoom because the layout is absolute.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 *  Dialog for copying the city files (.cty) near the observer into the program's cities folder.
 */
public class LoadCitiesDialog extends JDialog {

	/**
	 * Read once in the constructor, so a later change of ctsarea.zoom does not resize an open
	 * dialog.
	 */
	protected double zoom;

	protected JLabel label1;
	protected JLabel distancetext;
	protected JTextArea distance;

	public LoadCitiesDialog(final CitiesArea ctsarea) {

		zoom = ctsarea.zoom;

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);

		setTitle("Load cities near the observer");
		setSize((int) (zoom * 650), (int) (zoom * 250));
		// With no layout manager, each component shows only where its setBounds puts it.
		getContentPane().setLayout(null);

		label1 = new JLabel("<HTML>Choose a folder: the city files (.cty) found in it and its subfolders within the maximum distance from the observer are copied into the program's cities folder, after the .cty files there are deleted.</HTML>");
		label1.setFont(ctsarea.myFont);
		label1.setBounds((int)(zoom*20),(int)(zoom*10),(int)(zoom*600),(int)(zoom*50));
		getContentPane().add(label1);

		distancetext = new JLabel("<HTML>Maximum distance from the observer (km)</HTML>");
		distancetext.setFont(ctsarea.myFont);
		distancetext.setBounds((int)(zoom*110),(int)(zoom*80),(int)(zoom*350),(int)(zoom*25));
		getContentPane().add(distancetext);

		// The text is read only when the folder button is pressed, not while typing.
		distance = new JTextArea(String.valueOf(ctsarea.maxdistance));
		distance.setFont(ctsarea.myFont);
		distance.setBounds((int)(zoom*45),(int)(zoom*80),(int)(zoom*50),(int)(zoom*25));
		getContentPane().add(distance);

	    JButton button=new JButton("Choose folder...");
	    button.setFont(ctsarea.myFont);
	    button.setBounds((int) (zoom * 45), (int) (zoom * 150), (int) (zoom * 150), (int) (zoom * 25));
	    getContentPane().add(button);
	    button.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	        	JFileChooser chooser = new JFileChooser(ctsarea.programpath);
	        	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        	// Cancelling the chooser returns before anything is parsed or deleted.
	        	if (chooser.showOpenDialog(LoadCitiesDialog.this) != JFileChooser.APPROVE_OPTION) return;
	        	File folder = chooser.getSelectedFile();
	        	try {
	        		// Bad text such as "ten" throws here, before the assignment, so maxdistance
	        		// keeps its old value.
	        		ctsarea.maxdistance = Double.parseDouble(distance.getText());
	        	} catch (NumberFormatException ex) {
	        		JOptionPane.showMessageDialog(LoadCitiesDialog.this, "The maximum distance must be a number", "Load cities near the observer", JOptionPane.ERROR_MESSAGE);
	        		return;
	        	}
	        	// Runs only once the distance is valid, so a bad entry never reaches deleteCities.
	        	ctsarea.deleteCities();
	        	ctsarea.findNearCities(folder, LoadCitiesDialog.this);
	        	// Reuses label1, replacing the instructions with a summary of the finished copy.
	        	label1.setText("<HTML>Cities within " + ctsarea.maxdistance + " km of the observer copied from " + folder + "</HTML>");
	        }
	    });

	    JButton button2=new JButton("Close");
	    button2.setFont(ctsarea.myFont);
	    button2.setBounds((int) (zoom * 205), (int) (zoom * 150), (int) (zoom * 100), (int) (zoom * 25));
	    getContentPane().add(button2);
	    button2.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	        	// Frees the dialog, while the window's close box only hides it (HIDE_ON_CLOSE).
	        	dispose();
	        }
	    });
	}

}
