/*
 * A JDialog owned by the desk of a MainFrame, VdsMainFrame or EonPathMainFrame, which it keeps as
 * parentComponent, typed as JInternalFrame. Every show centers the dialog on the screen. When the
 * parent is a MainFrame, showing also records the dialog as the frame's focusDialog, and hiding it
 * or window deactivation selects the frame again.
 */
package veltevan;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import tool.Tool;

public class InternalDialog extends JDialog
{
    public JInternalFrame parentComponent;
    boolean modal;
    JPanel glass;
    
    public InternalDialog(MainFrame parentComponent, String title, boolean modal, boolean undecorated)
    {
        super(parentComponent.desk,title,modal);
        this.parentComponent = parentComponent;
        this.modal = modal;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }
    
    public InternalDialog(VdsMainFrame parentComponent, String title, boolean modal, boolean undecorated)
    {
        super(parentComponent.desk,title,modal);
        this.parentComponent = parentComponent;
        this.modal = modal;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }
    
    public InternalDialog(EonPathMainFrame parentComponent, String title, boolean modal, boolean undecorated)
    {
        super(parentComponent.desk,title,modal);
        this.parentComponent = parentComponent;
        this.modal = modal;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    public void setVisible(boolean temp)
    {
        if(temp == true)
        {
            if(parentComponent instanceof MainFrame)
            {
                ((MainFrame)parentComponent).focusDialog = this;
            }
            // A null argument centers the dialog on the screen.
            this.setLocationRelativeTo(null);
        }
        
        super.setVisible(temp);
        
        if(temp == false)
        {
            if(parentComponent instanceof MainFrame)
            {
                // setSelected can be refused with an exception; it is ignored so that hiding still
                // completes.
                try
                {
                    ((MainFrame)parentComponent).setSelected(true);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    
    //Component initialization
    private void jbInit() throws Exception
    {
        this.addWindowListener(new InternalDialog_this_windowAdapter(this));
    }

    /**
     * Reselects the owning MainFrame when it is one; an exception from a refused selection is
     * ignored.
     */
    void this_windowDeactivated(WindowEvent e)
    {
        if(parentComponent instanceof MainFrame)
        {
            try
            {
                ((MainFrame)parentComponent).setSelected(true);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
