/*
 * Routes the remove-setting button's action events to
 * PoolSpaceConfigDlg.but_removeSetting_actionPerformed, passing each event through unchanged to
 * the dialog given at construction.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PoolSpaceConfigDlg_but_removeSetting_actionAdapter implements ActionListener {
    private PoolSpaceConfigDlg adaptee;

    PoolSpaceConfigDlg_but_removeSetting_actionAdapter( PoolSpaceConfigDlg adaptee ) {
        this.adaptee = adaptee;
    }

    public void actionPerformed( ActionEvent e ) {
        adaptee.but_removeSetting_actionPerformed( e );
    }
}
