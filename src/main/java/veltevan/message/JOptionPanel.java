/*
 * Wraps JOptionPane's static dialogs so each box opens over the component given at construction;
 * the instance methods only add that stored parent and pass the rest through, returning the user's
 * choice or input.
 */
package veltevan.message;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The program's message boxes. Every pane uses the one of its MainFrame, so each box opens over
 * the frame it belongs to.
 */
public class JOptionPanel extends JOptionPane {

    /**
     * Null, as the no-argument constructor sets, makes JOptionPane use its default frame.
     */
    Component parent;

    public JOptionPanel() {
        this(null);
    }

    public JOptionPanel(Component parent) {
        this.parent = parent;
    }

    public void showMessageDialog(String message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public void showMessageDialog(String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public int showConfirmDialog(String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }

    public int showConfirmDialog(String message, String title, int optionType, int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    /**
     * Returns null when the user cancels the box.
     */
    public String showInputDialog(String message, String title, int messageType) {
        return JOptionPane.showInputDialog(parent, message, title, messageType);
    }
}
