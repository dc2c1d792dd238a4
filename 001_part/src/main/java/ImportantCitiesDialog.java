/*
 * Shows a dialog for picking how many of the cities to select and the power-law exponent used for
 * that choice, prefilled from ctsarea. Only a modal dialog gets its labels, text fields and
 * buttons. A modeless one is an empty window whose result stays -1. The buttons record 0 or 1 in
 * result and dispose the dialog, after which the caller reads the raw text through getNumber and
 * getExponent and parses it itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 *  Definition of the city-related dialog.
 */
public class ImportantCitiesDialog extends JDialog {
	
	/**
	 * Only the two buttons of a modal dialog change this value.
	 */
	public int result = -1; //0 = OK, 1 = Cancel, -1=this dialog is not modal
	
	protected double zoom;
	
	protected JLabel label1;
	protected JLabel numbertext;
	/**
	 * Both text fields are created only when modal is true.
	 */
	protected JTextArea number;
	protected JLabel label2;
	protected JLabel exponenttext;
	protected JTextArea exponent;
	
	public ImportantCitiesDialog(CitiesArea ctsarea,boolean modal) {
		
		zoom = ctsarea.zoom;
		
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		if (modal)
			setModalityType(ModalityType.APPLICATION_MODAL);
		else 
			setModalityType(ModalityType.MODELESS);
		
		setTitle("Select most light-polluting cities");
		setSize((int) (zoom * 650), (int) (zoom * 250));
		getContentPane().setLayout(null);
		
		if (modal) {
			
			label1 = new JLabel("<HTML>Set the parameters for selection of cities causing the most important light pollution at the observer's position:</HTML>");
			label1.setFont(ctsarea.myFont);
			label1.setBounds((int)(zoom*20),(int)(zoom*10),(int)(zoom*600),(int)(zoom*30));
			getContentPane().add(label1);
			
			numbertext = new JLabel("<HTML>Number of cities to be selected (1 - 100)</HTML>");			
			numbertext.setFont(ctsarea.myFont);
			numbertext.setBounds((int)(zoom*110),(int)(zoom*50),(int)(zoom*350),(int)(zoom*25));
			getContentPane().add(numbertext);	
			
			// Prefilled from the current settings, so OK with no edits returns the values already
			// in use.
			number = new JTextArea(String.valueOf(ctsarea.numberofimportantcities));
			number.setFont(ctsarea.myFont);
			number.setBounds((int)(zoom*45),(int)(zoom*50),(int)(zoom*50),(int)(zoom*25));
			getContentPane().add(number);
			
			exponenttext = new JLabel("<HTML>Exponent in power-law (decrease with distance). Higher value prefers cities close to the observer.</HTML>");			
			exponenttext.setFont(ctsarea.myFont);
			exponenttext.setBounds((int)(zoom*110),(int)(zoom*80),(int)(zoom*350),(int)(zoom*25));
			getContentPane().add(exponenttext);
			
			exponent = new JTextArea(String.valueOf(ctsarea.powerlawexponent));
			exponent.setFont(ctsarea.myFont);
			exponent.setBounds((int)(zoom*45),(int)(zoom*80),(int)(zoom*50),(int)(zoom*25));
			getContentPane().add(exponent);
			
		    JButton button=new JButton("    OK    ");  
		    button.setFont(ctsarea.myFont);
		    button.setBounds((int) (zoom * 45), (int) (zoom * 150), (int) (zoom * 100), (int) (zoom * 25));		    
		    getContentPane().add(button);  	  
		    button.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e)
		        {
		        	// Setting result before dispose lets the caller's blocked modal
		        	// setVisible(true) return with 0 already visible.
		        	result = 0;
		        	// Disposing also hides the window. The text fields keep their contents, so the
		        	// getters still work afterwards.
		        	dispose();
		        	setVisible(false);
		        }
		    });
		    
		    JButton button2=new JButton("Cancel");  
		    button2.setFont(ctsarea.myFont);
		    button2.setBounds((int) (zoom * 155), (int) (zoom * 150), (int) (zoom * 100), (int) (zoom * 25));		    
		    getContentPane().add(button2);  	  
		    button2.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e)
		        {
		        	result = 1;
		        	dispose();
		        	setVisible(false);		        	
		        }
		    });		
		
		}
		
	}
	
	/**
	 * Returns unchecked text, which may not be a number or within 1 to 100. Call it only on a
	 * dialog built with modal true, because otherwise the field is null.
	 */
	public String getNumber() {
		return number.getText();
	}
	
	public String getExponent() {
		return exponent.getText();
	}
	
}
