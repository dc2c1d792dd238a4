import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog for loading the cities near the observer.
 */
public class LoadCitiesDialog extends JDialog {

	protected JLabel label1;

}
