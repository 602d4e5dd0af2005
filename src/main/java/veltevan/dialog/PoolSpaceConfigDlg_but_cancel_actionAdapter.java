/*
 * Routes the cancel button's action events to PoolSpaceConfigDlg.but_cancel_actionPerformed,
 * keeping the button's handling logic inside the dialog that holds this adapter.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PoolSpaceConfigDlg_but_cancel_actionAdapter implements ActionListener {
    PoolSpaceConfigDlg adaptee;

    PoolSpaceConfigDlg_but_cancel_actionAdapter( PoolSpaceConfigDlg adaptee ) {
        this.adaptee = adaptee;
    }

    public void actionPerformed( ActionEvent e ) {
        adaptee.but_cancel_actionPerformed( e );
    }
}
