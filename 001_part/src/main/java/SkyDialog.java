import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Dialog for the sky parameters.
 */
public class SkyDialog extends JDialog {

	public JTabbedPane tabbedPane;

	public SkyDialog(CitiesArea ctsarea, int index) {
		tabbedPane = new JTabbedPane();
	}

}
