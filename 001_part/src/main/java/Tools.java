import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Sizes the icons of check boxes and radio buttons to their zoomed font.
 */
public class Tools {

	public void scaleCheckBoxIcon(JCheckBox checkbox) {
		scaleIcon(checkbox, UIManager.getIcon("CheckBox.icon"));
	}

	public void scaleRadioButtonIcon(JRadioButton radiobutton) {
		scaleIcon(radiobutton, UIManager.getIcon("RadioButton.icon"));
	}

	//the look and feel's icon, drawn as high as the button's font; it still shows the button's state
	void scaleIcon(AbstractButton button, final Icon icon) {
		final double scale = (double) button.getFont().getSize() / icon.getIconHeight();
		button.setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(x, y);
				g2.scale(scale, scale);
				icon.paintIcon(c, g2, 0, 0);
				g2.dispose();
			}

			public int getIconWidth() {
				return (int) Math.round(icon.getIconWidth() * scale);
			}

			public int getIconHeight() {
				return (int) Math.round(icon.getIconHeight() * scale);
			}
		});
	}

}
