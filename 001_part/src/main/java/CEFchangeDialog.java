/*
 * A modal dialog that gathers optional overrides for a city emission function, spread over three
 * tabs: lumens per habitant, the isotropically reflected and directly upward light fractions, and
 * a spectrum choice. The constructor places every control at fixed coordinates multiplied by the
 * main area's zoom, and fills the spectrum list from the main area's loaded spectra. Pressing OK
 * first test-parses each ticked numeric field. Only if all of them parse does it copy the ticked
 * values into the main area's tmp fields and hide the dialog, while result records whether OK,
 * Cancel or closing the window ended it.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class CEFchangeDialog extends JDialog implements ActionListener {

    //pointer to the instance of the main application
    CitiesArea ctsarea;

    public JButton button1, button2;

    JLabel label1;
    
    public JTextArea totemperhab;
    public JCheckBox setlumenspopul, setsurfacereflectance, setupwardfraction, setspectrum;
    public JTextArea surfacereflectance, upwardfraction;
    public JComboBox<String> combobox2;

    //result of the dialog:
    // 0 = OK
    // 1 = cancel
    // 2 = window closed without a button
    public int result;

    /**
     * Copied once here, so a later change of the main area's zoom does not resize an already built
     * dialog.
     */
    double zoom;
    int winsizex, winsizey;
    
    public CEFchangeDialog(CitiesArea ctsarea) {
        
        // Base size in unzoomed pixels; with zoom 1.5 the window becomes (int)772.5 by 405, that
        // is 772 by 405.
        winsizex=515;
        winsizey=270;
        
        // Starts at 2 so that closing through the title bar, which only hides the window, leaves
        // the value meaning "no button".
        result = 2;
        this.ctsarea=ctsarea;
        zoom=ctsarea.zoom;
        
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // Application modality makes setVisible(true) block the caller until the dialog is hidden
        // by a button or by closing.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        setTitle("Parameters of city emission function to be set");
        setSize((int)(winsizex*zoom), (int)(winsizey*zoom));
        
        // With no layout manager, each component shows only through its own setBounds call; a
        // component left without bounds has zero size.
        getContentPane().setLayout(null);

        button1 = new JButton("OK");
        button1.setBounds((int)(130*zoom), (int)(185*zoom), (int)(100*zoom), (int)(25*zoom));
        button1.setFont(ctsarea.myFont);
        button1.addActionListener(this);
        button1.setActionCommand("OK");
        getContentPane().add(button1);

        button2 = new JButton("Cancel");
        button2.setBounds((int)(250*zoom), (int)(185*zoom), (int)(100*zoom), (int)(25*zoom));
        button2.setFont(ctsarea.myFont);
        button2.addActionListener(this);
        button2.setActionCommand("Cancel");
        getContentPane().add(button2);

        JTabbedPane jp = new JTabbedPane();
        jp.setBounds((int)(0*zoom), (int)(0*zoom), (int)(500*zoom), (int)(170*zoom));
        jp.setFont(ctsarea.myFont);
        add(jp);

        JPanel totalemission_panel = new JPanel();
        totalemission_panel.setLayout(null);
        jp.addTab("Total emission", null, totalemission_panel, "Set the total emmision of the city");

        JPanel angulardependence_panel = new JPanel();
        angulardependence_panel.setLayout(null);
        jp.addTab("Angular dependence", null, angulardependence_panel, "Set the angular dependence of the city emission function");

        JPanel spectraldependence_panel = new JPanel();
        spectraldependence_panel.setLayout(null);
        jp.addTab("Spectral dependence", null, spectraldependence_panel, "Set the wavelength dependence of the city emission function, surface reflectance, ...");

        setlumenspopul = new JCheckBox("Set total lumen output based on the city population");
        setlumenspopul.setBounds((int)(10*zoom), (int)(30*zoom), (int)(500*zoom), (int)(25*zoom));
        // A Swing component has a single parent, so the following add to the tab panel moves the
        // checkbox out of the content pane; the same holds for each pair of adds below.
        getContentPane().add(setlumenspopul);
        totalemission_panel.add(setlumenspopul);
        setlumenspopul.setFont(ctsarea.myFont);

        //initial value of lumens per habitant is 750
        totemperhab=new JTextArea("750");
        getContentPane().add(totemperhab);
        totalemission_panel.add(totemperhab);
        totemperhab.setBounds((int)(30*zoom), (int)(72*zoom), (int)(70*zoom), (int)(25*zoom));
        totemperhab.setFont(ctsarea.myFont);

        label1 = new JLabel("lumens per habitant (typically 500-1000 lm / habitant)");
        label1.setBounds((int)(110*zoom), (int)(70*zoom), (int)(320*zoom), (int)(25*zoom));
        label1.setFont(ctsarea.myFont);
        getContentPane().add(label1);
        totalemission_panel.add(label1);

        setsurfacereflectance = new JCheckBox("Set fraction of the light isotropically reflected to value (0 - 1):");
        setsurfacereflectance.setBounds((int)(10*zoom), (int)(30*zoom), (int)(350*zoom), (int)(25*zoom));
        setsurfacereflectance.setFont(ctsarea.myFont);
        getContentPane().add(setsurfacereflectance);
        angulardependence_panel.add(setsurfacereflectance);

        surfacereflectance = new JTextArea("0.15");
        surfacereflectance.setBounds((int)(380*zoom), (int)(32*zoom), (int)(50*zoom), (int)(25*zoom));
        surfacereflectance.setFont(ctsarea.myFont);
        getContentPane().add(surfacereflectance);
        angulardependence_panel.add(surfacereflectance);

        setupwardfraction = new JCheckBox("Set fraction of the light radiated directly upwards to value (0 - 1):");
        setupwardfraction.setBounds((int)(10*zoom), (int)(70*zoom), (int)(350*zoom), (int)(25*zoom));
        setupwardfraction.setFont(ctsarea.myFont);
        getContentPane().add(setupwardfraction);
        angulardependence_panel.add(setupwardfraction);

        upwardfraction = new JTextArea("0.1");
        upwardfraction.setBounds((int)(380*zoom), (int)(72*zoom), (int)(50*zoom), (int)(25*zoom));
        upwardfraction.setFont(ctsarea.myFont);
        getContentPane().add(upwardfraction);
        angulardependence_panel.add(upwardfraction);

        setspectrum = new JCheckBox("Set spectrum to the data file:");
        setspectrum.setBounds((int)(10*zoom), (int)(30*zoom), (int)(350*zoom), (int)(25*zoom));
        setspectrum.setFont(ctsarea.myFont);
        getContentPane().add(setspectrum);
        spectraldependence_panel.add(setspectrum);

        combobox2 = new JComboBox<String>();
        combobox2.setBounds((int)(10*zoom), (int)(60*zoom), (int)(460*zoom), (int)(25*zoom));
        combobox2.setFont(ctsarea.myFont);
        // Items are added in the order of ctsarea.spectrum, so the selected combo index equals the
        // array index later stored in tmpspectrumindex.
        for(int i=0;i<ctsarea.numberofspectra;i++){
            combobox2.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
        }
        getContentPane().add(combobox2);
        spectraldependence_panel.add(combobox2);

        Tools tools=new Tools();
        
        tools.scaleCheckBoxIcon(setlumenspopul);
        tools.scaleCheckBoxIcon(setsurfacereflectance);
        tools.scaleCheckBoxIcon(setupwardfraction);
        tools.scaleCheckBoxIcon(setspectrum);
        
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            try { // a number that can't be read sets nothing
                // The parsed values are thrown away; these calls only check the text. For example
                // "7,5" throws, the message appears, and the dialog stays open with result
                // unchanged.
                if (setlumenspopul.isSelected()) Double.parseDouble(totemperhab.getText());
                if (setsurfacereflectance.isSelected()) Double.parseDouble(surfacereflectance.getText());
                if (setupwardfraction.isSelected()) Double.parseDouble(upwardfraction.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Each ticked field must hold a number", "Set parameters of the lit cities", JOptionPane.ERROR_MESSAGE);
                return;
            }
            result = 0;
            // Values are copied before hiding, so they are already in the main area when the
            // blocking show call returns.
            dataFromDialogToProgram();
            setVisible(false);
        }
        if (cmd.equals("Cancel")) {
            result = 1;
            setVisible(false);
        }
    }

    
    /**
     * Only ticked options are written, and each tmpset flag is set to true and never back to
     * false, so an unticked option leaves whatever the main area already held. The parses here are
     * reached only after the same texts passed the check in actionPerformed.
     */
    void dataFromDialogToProgram(){
                
        if(setlumenspopul.isSelected()){
            ctsarea.tmpsetlumenspopul=true;
            ctsarea.tmplumenspopul=Double.parseDouble(totemperhab.getText());
        }

        if(setsurfacereflectance.isSelected()){
            ctsarea.tmpsetsurfacereflectance=true;
            ctsarea.tmpsurfacereflectance=Double.parseDouble(surfacereflectance.getText());
        }
        
        if(setupwardfraction.isSelected()){
            ctsarea.tmpsetupwardfraction=true;
            ctsarea.tmpupwardfraction=Double.parseDouble(upwardfraction.getText());
        }
        
        if(setspectrum.isSelected()){
            ctsarea.tmpsetspectrum=true;
            // getSelectedIndex gives -1 when nothing is selected, as with an empty list when
            // numberofspectra is 0.
            ctsarea.tmpspectrumindex=combobox2.getSelectedIndex();
        }
    }

}
