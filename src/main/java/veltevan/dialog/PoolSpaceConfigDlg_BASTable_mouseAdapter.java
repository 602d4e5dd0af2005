/*
 * Forwards mouse clicks on the BAS table to PoolSpaceConfigDlg.BASTable_mouseClicked, so the
 * dialog handles each click with the event unchanged.
 */
package veltevan.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PoolSpaceConfigDlg_BASTable_mouseAdapter extends MouseAdapter {
    PoolSpaceConfigDlg adaptee;

    PoolSpaceConfigDlg_BASTable_mouseAdapter( PoolSpaceConfigDlg adaptee ) {
        this.adaptee = adaptee;
    }

    public void mouseClicked( MouseEvent e ) {
        adaptee.BASTable_mouseClicked( e );
    }
}
