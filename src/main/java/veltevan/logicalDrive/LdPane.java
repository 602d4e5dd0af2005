/*
 * Shows the logical drives of the parent frame's current device in a single-selection table, with
 * a detail view (LdViewPane) below it, and builds the command menu and popup for the selected
 * drive. The table model comes from the current DummyDevice. Selecting a row, by mouse press or by
 * any other selection change, runs ldList_MouseClicked, which stores the drive in selLD, rebuilds
 * the parent's mnuCmd and shows the drive in the detail view. The delete, abort-init, restart and
 * shutdown actions read selLD or the selected row, check or confirm, then run the device call in a
 * SwingWorker while the parent's progress dialog and wait cursor are shown, and finish with a
 * dialog and often a refresh. The tree root node and its listener are handed out so a navigation
 * tree can place this pane in the parent's action view.
 */
package veltevan.logicalDrive;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyDevice;
import veltevan.DummyLD;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.message.JOptionPanel;
import veltevan.partition.PartitionDlg;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

/**
 * Implements SetTextCall through setText, which reloads the title, root label, help text and
 * detail-view texts from parent.getProperty.
 */
public class LdPane extends JPanel implements SetTextCall
{
    /**
     * Mode values for typeToUse. In MAINTAIN mode ldList_MouseClicked builds no menus and only
     * shows the drive; in CONFIGURATION mode it also fills mnuCmd and the popup. MyRenderer
     * compares typeToUse with the literal 0, so MAINTAIN has to keep the value 0.
     */
    public static final int TYPE_MAINTAIN = 0;
    public static final int TYPE_CONFIGURATION = 1;

    //Defination of component
    public JTable tabLdList;
    /**
     * Its label depends on the mode and must equal the string NaviTreeSelectionListener compares
     * against, since the listener matches nodes by label, not by identity.
     */
    DefaultMutableTreeNode rootNode;
    NaviTreeSelectionListener treeListener ;
    /**
     * Needed inside the anonymous SwingWorker of NaviTreeSelectionListener, where this names the
     * worker rather than the pane.
     */
    LdPane thisPane = this;
    /**
     * Supplies the current device, property strings, colours, icons, the progress and loading
     * dialogs, and the shared command menu mnuCmd that this pane fills.
     */
    MainFrame parent;
    BorderLayout brlayCmd = new BorderLayout();
    ArrayList lds;
    JScrollPane spanLdList = new JScrollPane();
    VerticalFlowLayout vlayMain = new VerticalFlowLayout();
    JTextArea taHelp = new JTextArea();
    /**
     * Detail view of one drive; show takes the id from column 2, or an empty string when the table
     * has no rows.
     */
    public LdViewPane ldView ;
    /**
     * Holds ldView; it stays hidden while no drive is shown and is made visible by refresh,
     * ldList_MouseClicked and viewLogicalDrive.
     */
    JPanel panLdView = new JPanel();
    BorderLayout bdlayLdView = new BorderLayout();
    /**
     * Set once in the constructor; it picks the root label, the menus built on selection, and the
     * icon MyRenderer draws in column 0.
     */
    int typeToUse ;
    PanelTitle panTitle;
    /**
     * Taken from parent.msg in the constructor and used for every warning, confirmation and result
     * dialog in this pane.
     */
    JOptionPanel msg;
    /**
     * Set by ldList_MouseClicked from the selected row's id. deleteLogicalDrive,
     * abortInitLogicalDrive and the shutdown check read it directly, so these actions rely on a
     * row having been selected first, which the menu that calls them already ensures.
     */
    DummyLD selLD;
    /**
     * One shared renderer for columns 0, 1 and 6; it is reinstalled whenever the column model may
     * have been rebuilt.
     */
    MyRenderer renderer = new MyRenderer();
    SelectionListener listener;
    LdPane_tabLdList_mouseAdapter tabLdListAdapter;
    
    /**
     * The order matters: jbInit creates the table, detail view, title and root node that refresh
     * and setText then use. Any exception is printed and swallowed, so a failure leaves a partly
     * built pane instead of failing the construction.
     */
    public LdPane(MainFrame parent, int typeToUse)
    {
        this.parent = parent;
        this.msg = parent.msg;
        this.typeToUse = typeToUse;
        try
        {
            jbInit();
            refresh();
            setText();
        }
        catch(Exception ex)
        {
        	Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
    }
    public int getUsingType() {
        return this.typeToUse;
    }

    /**
     * Can be called again at any time. It reapplies the renderer and column 0 width as well as the
     * texts, so the layout is the same after each call.
     */
    public void setText() {
        panTitle.setTitle(parent.getProperty("arrayLdExistPanel_LdListLabel"));
        // Column 0 is pinned at 19 pixels by equal preferred, minimum and maximum widths, which
        // leaves room only for the icon MyRenderer draws there.
        tabLdList.getColumnModel().getColumn(0).setCellRenderer(renderer);
        if (typeToUse == TYPE_CONFIGURATION) {
            tabLdList.getColumnModel().getColumn(0).setCellRenderer(renderer);
            tabLdList.getColumnModel().getColumn(0).setPreferredWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMaxWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMinWidth(19);
        }
        else {
            tabLdList.getColumnModel().getColumn(0).setPreferredWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMaxWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMinWidth(19);
        }

        tabLdList.getColumnModel().getColumn(6).setCellRenderer(renderer);
        tabLdList.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Only the label of the existing root node is changed, so a tree that already holds it
        // keeps the same node.
        if(typeToUse == this.TYPE_MAINTAIN)
            rootNode.setUserObject(parent.getProperty("maintainLdString"));
        else if(typeToUse == this.TYPE_CONFIGURATION)
            rootNode.setUserObject(parent.getProperty("configExistLdString"));

        taHelp.setText(parent.getProperty("maintainLdPanel_LdHelp"));
        ldView.setText();
        validate();
        repaint();
    }

    /**
     * Builds the components once; refresh later rebinds the model and reapplies the column
     * settings that a rebuilt column model loses.
     */
    private void jbInit() throws Exception
    {
    	tabLdListAdapter = new LdPane_tabLdList_mouseAdapter(this);
    	panTitle = new PanelTitle(parent, parent.getProperty("arrayLdExistPanel_LdListLabel"));
        /************************************************************************************************/
        DummyDevice de = parent.getCurrentDevice();
        // isCellEditable is overridden to return false so a click or key never opens a cell
        // editor; the table is used only to pick a drive.
        tabLdList = new JTable(de.tabmodLds)
                    {
                public boolean isCellEditable(int rowIndex, int columnIndex){
                    return false;
                }
            };
        // The detail view gets this pane as well as the frame, so it is created after the table it
        // works next to.
        ldView = new LdViewPane(parent, this);
        /************************************************************************************************/

        this.ldView.setMinimumSize(new Dimension(940, 290));

        this.ldView.setOpaque(true);
        this.ldView.setToolTipText("");
        this.panLdView.setMinimumSize(new Dimension(940, 290));
        this.panLdView.setRequestFocusEnabled(true);
        this.panLdView.setLayout(bdlayLdView);

        spanLdList.getViewport().setBackground(parent.mainBackground); spanLdList.setBorder(BorderFactory.createLoweredBevelBorder());

        taHelp.setBackground(parent.mainBackground);
        taHelp.setEditable(false);

        this.setBackground(parent.mainBackground);
        // rootNode is only created for the two mode constants; any other typeToUse leaves it null
        // and getRootNode then returns null.
        if(typeToUse == this.TYPE_MAINTAIN)
            rootNode = new DefaultMutableTreeNode(parent.getProperty("maintainLdString"));
        else if(typeToUse == this.TYPE_CONFIGURATION)
            rootNode = new DefaultMutableTreeNode(parent.getProperty("configExistLdString"));
        treeListener = new NaviTreeSelectionListener();

        this.setLayout(vlayMain);
        spanLdList.setMinimumSize(new Dimension(24, 100));
        spanLdList.setPreferredSize(new Dimension(346, 100));
        taHelp.setText(parent.getProperty("maintainLdPanel_LdHelp"));

        // Two mouse listeners are attached. The anonymous one acts on press, not click, so
        // selection and popup happen at press time, when isPopupTrigger is true on platforms that
        // signal popups on press.
        tabLdList.addMouseListener(tabLdListAdapter);
        tabLdList.addMouseListener( new MouseListener()
            {
            public void mouseClicked   (MouseEvent e){}
            public void mousePressed   (MouseEvent e){ldList_MouseClicked(e);}
            public void mouseEntered   (MouseEvent e){}
            public void mouseExited    (MouseEvent e){}
            public void mouseReleased  (MouseEvent e){}
        });
        // Without support347FW column 1 is collapsed to zero width instead of being removed, so
        // the positions 2 and 6 used elsewhere stay valid.
        if(!(parent.support347FW)){
            tabLdList.getColumnModel().getColumn(1).setMinWidth(0);
            tabLdList.getColumnModel().getColumn(1).setMaxWidth(0);
            tabLdList.getColumnModel().getColumn(1).setPreferredWidth(0);
            tabLdList.getColumnModel().getColumn(1).setWidth(0);
        }
        // Single selection makes getSelectedRow name the one drive each action works on.
        tabLdList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Hidden until refresh finds at least one row to show.
        panLdView.setVisible(false);
        panLdView.add(ldView, BorderLayout.CENTER);
        spanLdList.getViewport().add(tabLdList, null);
        this.add(panTitle, null);
        this.add(spanLdList, null);
        this.add(taHelp, null);
        this.add(panLdView, BorderLayout.WEST);
        JTableHeader th = tabLdList.getTableHeader();
        th.setBackground(parent.tableHeaderBackground);
        th.setForeground(parent.tableHeaderForeground);
        // Reordering is disabled because renderers, widths and getValueAt calls use fixed column
        // positions; a dragged column would shift them.
        th.setReorderingAllowed(false);
        tabLdList.setSelectionBackground(parent.selectedBackground);
        tabLdList.setSelectionForeground(parent.selectedForeground);
        tabLdList.setBackground(parent.tableRowBackground);
        tabLdList.setForeground(parent.tableRowForeground);
        // Every selection change, including the programmatic ones made by refresh and the delete
        // workers, goes through this listener to ldList_MouseClicked.
        listener = new SelectionListener(tabLdList);
        tabLdList.getSelectionModel().addListSelectionListener(listener);

        validate();
        repaint();
    }
    
    /**
     * Rebinds the table to the current device's model, reapplies column settings and selects the
     * first drive, or hides the detail view when there are none. It runs after every delete or
     * abort and when the navigation tree opens this pane.
     */
    public void refresh() {
    	DummyDevice de = parent.getCurrentDevice();
        // The current device may have changed, so the model is fetched again. When it differs from
        // the old one JTable rebuilds its columns, dropping renderers and widths, which is why
        // they are set again below.
        tabLdList.setModel(parent.getCurrentDevice().tabmodLds);
        // Makes the table reread all rows even when the same model instance is kept.
        parent.getCurrentDevice().tabmodLds.fireTableDataChanged();
        tabLdList.getColumnModel().getColumn(0).setCellRenderer(renderer);
        if (typeToUse == TYPE_CONFIGURATION) {
            tabLdList.getColumnModel().getColumn(0).setCellRenderer(renderer);
            tabLdList.getColumnModel().getColumn(0).setPreferredWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMaxWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMinWidth(19);
        }
        else {
            tabLdList.getColumnModel().getColumn(0).setPreferredWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMaxWidth(19);
            tabLdList.getColumnModel().getColumn(0).setMinWidth(19);
        }

        tabLdList.getColumnModel().getColumn(6).setCellRenderer(renderer);
        tabLdList.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // Column 1 is hidden again because a rebuilt column model brings it back at its default
        // width.
        if(!(parent.support347FW)){
            tabLdList.getColumnModel().getColumn(1).setMinWidth(0);
            tabLdList.getColumnModel().getColumn(1).setMaxWidth(0);
            tabLdList.getColumnModel().getColumn(1).setPreferredWidth(0);
            tabLdList.getColumnModel().getColumn(1).setWidth(0);
        }

        // With rows, row 0 is selected, which fires SelectionListener and so runs
        // ldList_MouseClicked(null) to rebuild the menu; the id in column 2 of row 0 is then shown
        // in the detail view.
        if(de.tabmodLds.getRowCount() > 0) {
            tabLdList.changeSelection(0, 0, false, false);
            String ldId = (String)de.tabmodLds.getValueAt(0, 2);

            if(typeToUse == TYPE_CONFIGURATION) {
                // In configuration mode the command menu is only made visible while the pane is
                // part of a displayable component hierarchy.
                if(isDisplayable()) parent.mnuCmd.setVisible(true);
            }
            this.panLdView.setVisible(true);
            ldView.show(ldId);
        }
        else {
            // With no rows there is nothing to select; the view is hidden and ldView is given an
            // empty id.
            tabLdList.changeSelection(-1, 0, false, false);
            this.panLdView.setVisible(false);
            ldView.show("");
        }
        // Called after show so the view redraws with the drive it now holds.
        ldView.refresh();
        ldView.repaint();
        this.validate();
        this.repaint();
    }


    /**
     * Deletes the selected drive. The delete code must be 1, the user must confirm, and
     * delMe(false) must return an empty string; only then does a background worker call
     * delMe(true) and clean up the device's lists.
     */
    private void deleteLogicalDrive_ActionPerformed(){
    	// A code of 1 lets deletion go on. Codes 2, 5, 6, 18 and 19 each pick a warning text, and
    	// any other code also stops here, with an empty message.
    	int value = selLD.getCodeOfCanDoOp("delete");
        String term = "";
        DummyLD obj = selLD;
        switch(value){
            case 1: break;
            case 2: term = parent.getProperty("maintainLdPanel_LdMsg_DeleteLDSizeTooSmall"); break;
            case 5:    term = parent.getProperty("maintainLdPanel_LdMsg_DeleteLD_IsVirtualLV"); break;
            case 6:    term = parent.getProperty("maintainLdPanel_LdMsg_DeleteLDSSAlloc"); break;
            case 18: term = parent.getProperty("maintainLdPanel_LdMsg_DeleteLDShutdown") + " ."; break;
            case 19: term = parent.getProperty("maintainLdPanel_LdMsg_DeleteLDRemoteAlloc"); break;
            default: break;
        }
                
                if(value!=1){
            msg.showMessageDialog(term, parent.getProperty("notificationDialogTitle_Warning"), 2);
            return;
        }

                DummyDevice de = parent.getCurrentDevice();
                // A confirm result of 0 goes on; any other answer ends the action with nothing
                // changed.
                if(msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskDeleteLD"), parent.getProperty("notificationDialogTitle_Question"), 0, 3) == 0)
                {
                        if(tabLdList.getSelectedRow() >= 0)
                        {
                                // The drive is looked up again from column 2 of the selected row
                                // through the device's getLd.
                                String ldid = (String)((DefaultTableModel)tabLdList.getModel()).getValueAt(tabLdList.getSelectedRow(), 2);
                                DummyLD ld = parent.getCurrentDevice().getLd(ldid);

                                if(ld != null)
                                {
                                    // Each partition reported as assigned remotely is unassigned
                                    // first. An AgentException or EIException on one partition is
                                    // printed and the loop goes on with the next, and the delete
                                    // still proceeds.
                                    for (int k = 0 ; k<ld.getRealLD().getPartitionCount() ;k++) {
                                        if (ld.isAssignedRemote(k)) {
                                            try {
                                                ToolLib.unAssignLd(parent, ld.getRealLD(), k);
                                            }
                                            catch (AgentException e){e.printStackTrace();}
                                            catch (EIException e) {e.printStackTrace();}
                                        }
                                    }
                                        //Delete the LD in the corresponding device.
                                        String errMsg = ld.delMe(false);
                                        // An empty string from the call with false is taken as
                                        // leave to go on; the call with true is made later inside
                                        // the worker.
                                        if(errMsg.equals(""))
                                        {
                                                // The wait cursor and a zero progress are set before
                                                // the worker starts, and the progress dialog is
                                                // shown after start() below.
                                                parent.setCursorStartWait();
                                                parent.showProgressMessage("", 0);
                                                new SwingWorker()
                                                {
                                                    public Object construct()
                                                    {
                                                        parent.showProgressMessage(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDinProgress"), 10);
                                                        // Sleeps in 100 ms steps until the caller has shown
                                                        // the progress dialog, so the later progress steps
                                                        // and the final hide come after the show.
                                                        while(!parent.getProgressMessage().isVisible()){ try{Thread.sleep(100);}catch(InterruptedException e){break;}}
                                                        try
                                                        {
                                                            // The selected row is read again inside the worker,
                                                            // so the drive deleted is the one selected when the
                                                            // worker runs.
                                                            DefaultTableModel tmod = (DefaultTableModel)tabLdList.getModel();
                                                            String ldId = (String)tmod.getValueAt(tabLdList.getSelectedRow(), 2);
                                                            DummyLD ld = parent.getCurrentDevice().getLd(ldId);
                                                            ld.delMe(true);
                                                            // Progress goes 10, 80, then 100 across the device
                                                            // delete, the power-saving cleanup and the list
                                                            // updates.
                                                            parent.showProgressMessage(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDinProgress"), 80);

                                                            // Loops until clearInvalidPowerSavingScheduledTask
                                                            // returns true. An exception ends the loop and is
                                                            // only logged, and the deletion still goes on to the
                                                            // list updates.
                                                            if( parent.getCurrentDevice().supportPowerSaving){
                                                                try{
                                                                    while(!parent.getCurrentDevice().realDevice.clearInvalidPowerSavingScheduledTask()){
                                                                        //wait...
                                                                    }
                                                                }catch( Exception e){
                                                                    System.err.println("Auto delete Power Saving Failed!");
                                                                }
                                                            }

                                                            //Delete related data in this class, GUI part.
                                                            int id = ld.getId();
                                                            // LDs is keyed by the uppercase hex form of the id,
                                                            // so id 26 is removed under "1A"; any other key form
                                                            // would leave the entry in place.
                                                            parent.getCurrentDevice().LDs.remove(Integer.toHexString(id).toUpperCase());
                                                            parent.getCurrentDevice().lstmodLdLvAll.removeElement(ld);

                                                            // Selecting row 0 triggers ldList_MouseClicked
                                                            // through the selection listener; with no rows left
                                                            // the command menu is hidden instead.
                                                            if(tmod.getRowCount() > 0) tabLdList.changeSelection(0, 0, false, false);
                                                            else parent.mnuCmd.setVisible(false);

                                                            parent.showProgressMessage(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDinProgress"), 100);
                                                            // The parent's info panel is refreshed first, then
                                                            // this pane's table and detail view, so both reflect
                                                            // the device after the delete.
                                                            parent.panLdInfo.refresh();
                                                            refresh();
                                                            parent.getProgressMessage().setVisible(false);
                                                            parent.setCursorStopWait();
                                                            msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDSuccess"), parent.getProperty("notificationDialogTitle_Notify"),
                                                        1);
                                                            }
                                                            catch(Exception ex){
                                                                ex.printStackTrace();
                                                                parent.getProgressMessage().setVisible(false);
                                                                parent.setCursorStopWait();
                                                                msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDFail"), parent.getProperty("notificationDialogTitle_Error"), 0);
                                                                parent.panLdInfo.refresh();
                                                                refresh();
                                                    }finally{
                                                        // The finally block runs on every path, including
                                                        // exceptions, so the progress dialog and wait cursor
                                                        // are reset even when the catch block is skipped.
                                                        parent.getProgressMessage().setVisible(false);
                                                        parent.setCursorStopWait();
                                                    }
                                                            return this;
                                                    }
                                                }.start();
                                                // Shown after start(); the worker's visibility wait
                                                // at the top of construct depends on this call.
                                                parent.getProgressMessage().setVisible(true);
                                        }
                                        else {
                                            //Get system error message.
                                            if( ld.getMapCount() != 0) {
                                                msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DelLDBeenMapped") + "!",
                                                parent.getProperty("notificationDialogTitle_Warning"), 0);
                                            }
                                            else {
                                                msg.showMessageDialog(errMsg,parent.getProperty("notificationDialogTitle_Error"), 0);
                                            }
                                        }
                                }
                                else {
                                    System.out.println("LD is null");
                                }
                        }
                }
    }

    /**
     * Follows the same confirm, check and worker flow as deleteLogicalDrive, without the
     * delete-code check or remote unassignment, but first removes the pool returned by
     * getAssociatedPool before deleting the drive.
     */
    private void deleteVirtualLD_ActionPerformed(){

                if(msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskDeleteLD"), parent.getProperty("notificationDialogTitle_Question"), 0, 3) == 0)
                {
                        if(tabLdList.getSelectedRow() >= 0)
                        {
                                String ldid = (String)((DefaultTableModel)tabLdList.getModel()).getValueAt(tabLdList.getSelectedRow(), 2);
                                DummyLD ld = parent.getCurrentDevice().getLd(ldid);
                                
                                if(ld != null)
                                {
                                        //Delete the LD in the corresponding device.
                                        String errMsg = ld.delMe(false);
                                        if(errMsg.equals(""))
                                        {
                                                parent.setCursorStartWait();
                                                parent.showProgressMessage("", 0);
                                                new SwingWorker()
                                                {
                                                        public Object construct()
                                                        {
                                                                // Progress is set straight to 100 here; no
                                                                // intermediate steps are reported.
                                                                parent.showProgressMessage(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDinProgress"), 100);
                                                                while(!parent.getProgressMessage().isVisible()){ try{Thread.sleep(100);}catch(InterruptedException e){break;}}
                                                                try
                                                                {
                                                                        DefaultTableModel tmod = (DefaultTableModel)tabLdList.getModel();
                                                                        String ldId = (String)tmod.getValueAt(tabLdList.getSelectedRow(), 2);
                                                                        DummyLD ld = parent.getCurrentDevice().getLd(ldId);
                                                                        SAS pool;
                                                                        // Pool teardown runs only when the drive has an
                                                                        // associated pool; a drive without one goes straight
                                                                        // to delMe(true).
                                                                        if((pool = ld.getAssociatedPool()) != null )
                                                                        {
                                                                            // If the pool may not be deleted, a plain fail
                                                                            // warning is shown and the worker returns before the
                                                                            // drive is touched; finally still resets the dialog
                                                                            // and cursor.
                                                                            if(!ToolLib.canObjectDelete(parent, pool)){
                                                                                msg.showMessageDialog("Fail!", 
                                                                                    parent.getProperty("notificationDialogTitle_Warning"), 0);
                                                                                return this;
                                                                            }

                                                                            // A command already in progress on the pool's device
                                                                            // ends the worker with no message and no change.
                                                                            if(pool.device.getIRCmdInProgress()) return this;

                                                                            // Virtual snapshots, virtual volumes, async BATs,
                                                                            // BATs with no BAS and those whose BAS has a nonzero
                                                                            // affiliated logical media id are skipped. If any
                                                                            // remaining BAT has an operation in progress,
                                                                            // deletion stops with the fail message.
                                                                            for(Iterator ptr = pool.getBelongBAT().iterator(); ptr.hasNext();){
                                                                                BAT bat = (BAT)ptr.next();
                                                                                BAS bas = bat.getOwnBAS();

                                                                                if(bat.isVirtualSnapshot() || bat.isVirtualVolume() || bat.isBATForAsync())
                                                                                    continue;
                                                                                else if(bas==null || bas.getAffLogicalMediaId() != 0l)
                                                                                    continue;
                                                                                else if(bat.isOpInProgress()){
                                                                                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDFail"), 
                                                                                                          parent.getProperty("notificationDialogTitle_Warning"), 0);
                                                                                    return this;
                                                                                }
                                                                            }

                                                                            // delPoolBelongObjProcess is tried up to 20 times
                                                                            // with a 500 ms sleep after each failure, so a pool
                                                                            // that never clears waits about 10 seconds;
                                                                            // delPoolProcess runs only after a success.
                                                                            // Exceptions here are printed and the drive delete
                                                                            // still follows.
                                                                            boolean done = false;
                                                                            try{
                                                                                int i = 0;
                                                                                for(int t = 20; i < t; i++){
                                                                                    Tool.printDebugMsg("Del Pool retry count " + i);
                                                                            if(!(done = ToolLib.delPoolBelongObjProcess(parent, pool))){
                                                                                try{ Thread.sleep(500); }catch(Exception ignored){}
                                                                            }
                                                                                    else break;
                                                                                }
                                                                                if(done) ToolLib.delPoolProcess(parent, pool);
                                                                            }catch(Exception ex){
                                                                                ex.printStackTrace();
                                                                            }
                                                                        }
                                                                        // The drive itself is deleted whether or not the
                                                                        // pool steps succeeded.
                                                                        ld.delMe(true);

                                                                        if( parent.getCurrentDevice().supportPowerSaving){
                                                                            try{
                                                                                while(!parent.getCurrentDevice().realDevice.clearInvalidPowerSavingScheduledTask()){
                                                                                    //wait...
                                                                    }
                                                                }catch( Exception e){
                                                                                System.err.println("Auto delete Power Saving Failed!");
                                                                        }
                                                                        }

                                                                        //Delete related data in this class, GUI part.
                                                                        int id = ld.getId();
                                                                        // Same uppercase hex key as in deleteLogicalDrive;
                                                                        // for example id 10 is removed under "A".
                                                                        parent.getCurrentDevice().LDs.remove(Integer.toHexString(id).toUpperCase());
                                                                        parent.getCurrentDevice().lstmodLdLvAll.removeElement(ld);

                                                                        // Selecting row 0 fires the selection listener,
                                                                        // which rebuilds the menu for the drive now first in
                                                                        // the table.
                                                                        if(tmod.getRowCount() > 0) tabLdList.changeSelection(0, 0, false, false);
                                                                        else parent.mnuCmd.setVisible(false);
                                                                        
                                                                        parent.panLdInfo.refresh();
                                                                        refresh();
                                                                        parent.getProgressMessage().setVisible(false);
                                                                        parent.setCursorStopWait();
                                                                        msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDSuccess"), parent.getProperty("notificationDialogTitle_Notify"),
                                                        1);
                                                                }
                                                                catch(Exception ex){
                                                                    ex.printStackTrace();
                                                                    parent.getProgressMessage().setVisible(false);
                                                                    parent.setCursorStopWait();
                                                                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DeleteLDFail"), parent.getProperty("notificationDialogTitle_Error"), 0);
                                                                    parent.panLdInfo.refresh();
                                                                    refresh();
                                                                }finally{
                                                                    parent.getProgressMessage().setVisible(false);
                                                                    parent.setCursorStopWait();
                                                                }
                                                                return this;
                                                        }
                                                }.start();
                                                parent.getProgressMessage().setVisible(true);
                                        }
                                        else {
                                            //Get system error message.
                                            if( ld.getMapCount() != 0) {
                                                msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_DelLDBeenMapped") + "!",
                                                parent.getProperty("notificationDialogTitle_Warning"), 0);
                                            }
                                            else {
                                                msg.showMessageDialog(errMsg,parent.getProperty("notificationDialogTitle_Error"), 0);
                                            }
                                        }
                                }
                                else {
                                    System.out.println("LD is null");
                                }
                        }
                }
    }

    /**
     * Aborts initialization of the selected drive. It is allowed only when
     * getCodeOfCanDoOp("abortInit") returns 4, the same code ldList_MouseClicked uses to decide
     * whether to offer the menu item.
     */
    private void abortInitLogicalDrive_ActionPerformed(){
    	int value = selLD.getCodeOfCanDoOp("abortInit");
                DummyLD obj = selLD;
        if(value != 4) {
            msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_isNotOffLine_init"),
            parent.getProperty("notificationDialogTitle_Warning"), 2);
            return;
        }

        DummyDevice de = parent.getCurrentDevice();
        if(msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskAbortInitLD"), parent.getProperty("notificationDialogTitle_Question"), 0, 3) == 0)
        {
            if(tabLdList.getSelectedRow() >= 0) {
                String ldid = (String)((DefaultTableModel)tabLdList.getModel()).getValueAt(tabLdList.getSelectedRow(), 2);
                DummyLD ld = parent.getCurrentDevice().getLd(ldid);

                if(ld != null) {
                    // An empty result from the call with false lets the worker make the real call
                    // with true; otherwise the fail text and the returned message are shown
                    // together on two lines.
                    String errMsg = ld.abortInitExpandMe(false);
                    if(errMsg.equals("")){
                        parent.setCursorStartWait();
                        parent.showProgressMessage("", 0);
                        new SwingWorker(){
                            public Object construct(){
                                // Unlike the delete workers, this one does not wait for the
                                // progress dialog to become visible before working.
                                parent.showProgressMessage(parent.getProperty("maintainLdPanel_LdMsg_AbortInitLDinProgress"), 100);
                                try{
                                    DefaultTableModel tmod = (DefaultTableModel)tabLdList.getModel();
                                    String ldId = (String)tmod.getValueAt(tabLdList.getSelectedRow(), 2);
                                    DummyLD ld = parent.getCurrentDevice().getLd(ldId);
                                    ld.abortInitExpandMe(true);

                                    parent.getProgressMessage().setVisible(false);
                                    parent.setCursorStopWait();
                                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_AbortInitLDSuccess"), parent.getProperty("notificationDialogTitle_Notify"),
                                    1);

                                    // The view is hidden before refresh; refresh shows it again
                                    // when the table still has rows.
                                    panLdView.setVisible(false);
                                    refresh();
                                }
                                catch(Exception ex){
                                    ex.printStackTrace();
                                    parent.getProgressMessage().setVisible(false);
                                    parent.setCursorStopWait();
                                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_AbortInitLDFail"),parent.getProperty("notificationDialogTitle_Error"), 0);
                                }finally{
                                    parent.getProgressMessage().setVisible(false); 
                                    parent.setCursorStopWait();
                                }
                        return this;
                }
                        }.start();
                        parent.getProgressMessage().setVisible(true);
                    }
                    else
                        msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_AbortInitLDFail") + "\n" + errMsg,parent.getProperty("notificationDialogTitle_Error"), 0);
                }
            }
        }
    }

        /**
         * Clears the state of the DummyLD held in column 0 of the selected row. In dummyMode
         * nothing is sent; otherwise the result is reported in a dialog, with the fail text when
         * clearState throws.
         */
        private void clearState_ActionPerformed(){
            DummyLD ld = (DummyLD)((DefaultTableModel)tabLdList.getModel()). getValueAt(tabLdList.getSelectedRow(), 0);
            if(parent.dummyMode) return;

            if(ld != null) {
                try{
                    ld.clearState();
                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_ClearStateCmdOk"),
                                          parent.getProperty("notificationDialogTitle_Info"), 1);
                }catch(Exception ex){
                    ex.printStackTrace();
                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_ClearStateCmdFail"),
                                          parent.getProperty("notificationDialogTitle_Error"), 0);
                }
            }
        }

        /**
         * Restarts the selected drive in a worker with no confirmation; nothing happens in
         * dummyMode.
         */
        private void restartLd_ActionPerformed(){
            if(parent.dummyMode) return;

            // Final so the anonymous worker can use it; the object comes from column 0 of the
            // selected row.
            final DummyLD selLd = (DummyLD)tabLdList.getValueAt(tabLdList.getSelectedRow(), 0);
            if( selLd!=null){
                parent.setCursorStartWait();
                parent.showProgressMessage("", 0);
                new SwingWorker(){
                    public Object construct(){
                        parent.showProgressMessage(parent.getProperty("configCreateLdPanel_Msg_OnRestart"), 100);
                        try{
                            selLd.restartMe();
                            // restartMe is called once to start, then every 500 ms. Status 1 or 2
                            // keeps polling, 0 or 3 ends in success, and any other code becomes an
                            // exception that reaches the fail dialog. Example: replies 2, 1, 3
                            // give three polls after the first call and then success.
                            int i;

                            // poll the EI status while it reports 1 or 2
                            while(true){
                                try{Thread.currentThread().sleep(500);} catch (Exception ex){}
                                i = selLd.restartMe();
                                System.out.println("EI Status "+i);
                                if( i==1 || i==2){
                                }else{
                                    break;
                                }
                            }

                            if( i!=0 && i!=3){
                                //error message.
                                throw new Exception("Restart Operation, EI status return code:"+i);
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                            parent.getProgressMessage().setVisible(false);
                            parent.setCursorStopWait();
                            msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_RestartCmdFail"), 
                                                  parent.getProperty("notificationDialogTitle_Error"), 0);
                            // Returning here skips the success dialog; the finally block still
                            // runs and resets the progress dialog and cursor.
                            return this;
                        }finally{
                            parent.getProgressMessage().setVisible(false);
                            parent.setCursorStopWait();
                        }
                        // Reached only when no exception occurred, after finally has already
                        // hidden the progress dialog.
                        msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_RestartCmdOk"),
                                              parent.getProperty("notificationDialogTitle_Info"), 1);
                        return this;
                            }
                    }.start();
                parent.getProgressMessage().setVisible(true);
            }
        }

        /**
         * Shuts down the selected drive after blocking codes are checked and the user confirms,
         * once more for a drive with mappings; the device call is then polled like restart.
         */
        private void shutdownLd_ActionPerformed(){
            if(parent.dummyMode) return;

            final DummyLD selLd = (DummyLD)tabLdList.getValueAt(tabLdList.getSelectedRow(), 0);
            // Computed before the worker so the second confirmation for a mapped drive can be
            // asked on this thread.
            boolean isBelongForLdAsync = (selLd.getMapCount() > 0);
            if( selLd!=null){
                //Confirm check.
                int value = selLd.getCodeOfCanDoOp("shutdown");
                String term = "";
                
                switch (value) {
                    case 7: term = parent.getProperty("maintainLdPanel_LdMsg_ShutdownSrcFirst") + " ."; break;
                    case 8: term = parent.getProperty("maintainLdPanel_LdMsg_ShutdownSrcFirst") + " ."; break;
                    case 9: term = parent.getProperty("maintainLdPanel_LdMsg_ShutdownNotSyncComplete") + " ."; break;
                    case 16: term = parent.getProperty("maintainLdPanel_LdMsg_ShutdownNotSplit") + " ."; break;
                    case 17: term = parent.getProperty("maintainLdPanel_LdMsg_ShutdownMirrorNotSyncComplete") + " ."; break;
                    default: break;
                }

                // A drive that isSASPartition reports for selLD's id overrides any text chosen
                // above with its own message.
                if(parent.getCurrentDevice().realDevice.isSASPartition(this.selLD.getId(), -1))
                    term = parent.getProperty("message_shutdownVLVBelongLD");

                // Any nonempty term stops the shutdown with a warning before the confirmation is
                // asked.
                if(!term.equals("")){
                    msg.showMessageDialog(term, parent.getProperty("notificationDialogTitle_Warning"), 2);
                    return;
                }
                if(msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskShutdownLD"), parent.getProperty("notificationDialogTitle_Question"), 0, 3) == 0){
                    // A drive with mappings needs a second confirmation; any answer but 0 cancels.
                    if(isBelongForLdAsync){
                        if(msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskShutdownMappedLD"), parent.getProperty("notificationDialogTitle_Question"), 0, 3) != 0)
                            return;
                    }

                    parent.setCursorStartWait();
                    parent.showProgressMessage("", 0);
                    new SwingWorker(){
                        public Object construct(){
                            parent.showProgressMessage(parent.getProperty("configCreateLdPanel_Msg_OnShutdown"), 100);
                            try {
                                selLd.setShutdown();
                                // Same polling as restart: setShutdown is repeated every 500 ms
                                // while it returns 1 or 2, and a final value other than 0 or 3 is
                                // reported as failure.
                                int i;
                                // poll the EI status while it reports 1 or 2
                                while(true){
                                    try{Thread.currentThread().sleep(500);} catch (Exception ex){}
                                    i = selLd.setShutdown();
                                    System.out.println("EI Status "+i);
                                    if( i==1 || i==2) {
                                    }else{
                                        break;
                                    }
                                }

                                if( i!=0 && i!=3){
                                    //error message.
                                    throw new Exception("Shutdown Operation, EI status return code:"+i);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                                parent.getProgressMessage().setVisible(false);
                                parent.setCursorStopWait();
                                msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_ShutdownFail"), 
                                                      parent.getProperty("notificationDialogTitle_Error"), 0);
                                return this;
                            }finally{
                                parent.getProgressMessage().setVisible(false);
                                parent.setCursorStopWait();
                            }
                            msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdMsg_ShutdownCmdOk"), 
                                                  parent.getProperty("notificationDialogTitle_Info"), 1);
                            return this;
                        }
                    }.start();
                    parent.getProgressMessage().setVisible(true);
                }
            }
        }

    /**
     * Opens a PartitionDlg for the drive whose id is in column 2 of the selected row; nothing
     * happens if getLd finds no drive.
     */
    private void editPartition_ActionPerformed(){
        String ldId = (String)((DefaultTableModel)tabLdList.getModel()). getValueAt(tabLdList.getSelectedRow(), 2);
        DummyLD ld = parent.getCurrentDevice().getLd(ldId);
        if(ld != null) new PartitionDlg(parent, ld);
    }

    /**
     * Shared handler for mouse presses (e set) and selection changes (e null). With an event, the
     * row and column under the pointer are used; without one, the current selection is used and
     * column stays 0, and no popup is shown since that needs an event.
     */
    void ldList_MouseClicked(MouseEvent e){

        int row = tabLdList.getSelectedRow(), column = 0;

        // An empty table returns at once, before any menu or view is changed.
        if(tabLdList.getRowCount() == 0) return;

        if(e != null) {
            row = tabLdList.rowAtPoint(new Point(e.getX(), e.getY()));
                        column = tabLdList.columnAtPoint(new Point(e.getX(),e.getY()));
        }
        // A change of row here fires SelectionListener, which calls this method again with null
        // before this call continues. Each pass clears and rebuilds mnuCmd, so the nested run
        // leaves the same menu.
        tabLdList.changeSelection(row, 0, false, false);
        
        // A press below the last row selects nothing, and the method stops with the old menu and
        // view.
        if(tabLdList.getSelectedRow() < 0) return;

        // The shared menu is cleared first so items from the previously selected drive do not
        // remain.
        parent.mnuCmd.removeAll();
        String ldId = (String)((DefaultTableModel)tabLdList.getModel()).getValueAt(tabLdList.getSelectedRow(), 2);

        // selLD is updated here and later read by the delete, abort and shutdown actions.
        selLD = parent.getCurrentDevice().getLd(ldId);
        if(selLD == null) return;
        if(typeToUse == TYPE_CONFIGURATION){

            JMenuItem eMenuItem = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_ViewLD"));
            eMenuItem.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    viewLogicalDrive_ActionPerformed();
                                }
                            });
            if(selLD.canDoOp("partition")){
                eMenuItem = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_editPartition"));
                                eMenuItem.addActionListener(new ActionListener()
                                                {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            editPartition_ActionPerformed();
                                                        }
                                                });
            }
            int value = selLD.getCodeOfCanDoOp("abortInit");
            DummyLD obj = selLD;
            // The abort-init item is offered only for code 4, which abortInitLogicalDrive checks
            // again before acting.
            if(value == 4) {
                eMenuItem = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_AbortInitLD"));
                eMenuItem.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    abortInitLogicalDrive_ActionPerformed();
                                }
                            });
                parent.mnuCmd.add(eMenuItem);
            }
            // Delete is offered only while isInitOffline is false for the drive.
            if(!selLD.isInitOffline()){
                eMenuItem = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
                eMenuItem.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    deleteLogicalDrive_ActionPerformed();
                                }
                            });
                parent.mnuCmd.add(eMenuItem);
            }
            
            // The clear-state item is added only when the device reports supportLGHostOnlining and
            // the drive in column 0 allows clearState.
            if (true) {
            	eMenuItem = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_LDClearState"));
                eMenuItem.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    clearState_ActionPerformed();
                                }
                            });
                boolean flag = ((DummyLD)tabLdList.getModel(). getValueAt(tabLdList.getSelectedRow(), 0)).canDoOp("clearState");
                
                eMenuItem.setEnabled(flag);
                if(parent.getCurrentDevice().realDevice.supportLGHostOnlining() && flag)
                    parent.mnuCmd.add(eMenuItem);
            }
            // The command menu is shown only when the parent's isKeyShowSupport allows it.
            if(parent.isKeyShowSupport())  parent.mnuCmd.setVisible(true);
            // A popup opens on a popup trigger, a right-button press or any press in column 0, the
            // icon column.
            if (e != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 || column == 0)) {
                // A new popup is built on each press, with the same rules as mnuCmd.
                JPopupMenu pop = new JPopupMenu();
                JMenuItem eMenuItem1 = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_ViewLD"));
                eMenuItem1.addActionListener(new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        viewLogicalDrive_ActionPerformed();
                                    }
                                });
                if(selLD.canDoOp("partition")){
                    eMenuItem1 = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_editPartition"));
                                    eMenuItem1.addActionListener(new ActionListener()
                                                    {
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                editPartition_ActionPerformed();
                                                            }
                                                    });
                }
                value = selLD.getCodeOfCanDoOp("abortInit");
                obj = selLD;
                if(value == 4)
                {
                    eMenuItem1 = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_AbortInitLD"));
                    eMenuItem1.addActionListener(new ActionListener(){
                                    public void actionPerformed(ActionEvent e){
                                        abortInitLogicalDrive_ActionPerformed();
                                    }
                                });
                    pop.add(eMenuItem1);
                }
                if(!selLD.isInitOffline()){
                    eMenuItem1 = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
                    eMenuItem1.addActionListener(new ActionListener(){
                                    public void actionPerformed(ActionEvent e){
                                        deleteLogicalDrive_ActionPerformed();
                                    }
                                });
                    pop.add(eMenuItem1);
                }
                
                if (true) {
                	eMenuItem1 = new JMenuItem(parent.getProperty("maintainLdPanel_LdMenu_LDClearState"));
                    eMenuItem1.addActionListener(new ActionListener(){
                                    public void actionPerformed(ActionEvent e){
                                        clearState_ActionPerformed();
                                    }
                                });
                    boolean flag = ((DummyLD)tabLdList.getModel(). getValueAt(tabLdList.getSelectedRow(), 0)).canDoOp("clearState");
                    
                    eMenuItem1.setEnabled(flag);

                    if(parent.getCurrentDevice().realDevice.supportLGHostOnlining() && flag)
                        pop.add(eMenuItem1);
                }
                // Shown at the pointer only when isKeyShowSupport is true, the same condition that
                // governs mnuCmd.
                if(parent.isKeyShowSupport())  pop.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        // Both mode constants always show the selected drive; the status test below applies only
        // to other typeToUse values.
        if(typeToUse == TYPE_CONFIGURATION || typeToUse == TYPE_MAINTAIN){
            panLdView.setVisible(true);
            ldView.show(ldId);
        }
        else if(selLD != null && selLD.getStatus() < 4){
            panLdView.setVisible(true);
            ldView.show(ldId);
        }
        // revalidate is needed because the detail panel may have changed from hidden to visible.
        revalidate();
        repaint();
    }
    /**
     * Handed out together: the listener reacts only when the selected node's label equals this
     * pane's root label for its mode.
     */
    public DefaultMutableTreeNode getRootNode() {return rootNode;}
    public TreeSelectionListener getTreeSelectionListener() {return treeListener;}
    /**
     * Routes clicks on the scroll pane to the same handler as presses on the table.
     */
    void spanLdList_mouseClicked(MouseEvent e)
    {
        ldList_MouseClicked(e);
    }
    /**
     * Clears panLdView and adds ldView back, so the view is held there once, then shows the drive
     * whose id is in column 2 of the selected row.
     */
    void viewLogicalDrive_ActionPerformed()
    {
        String ldId = (String)((DefaultTableModel)tabLdList.getModel()).getValueAt(tabLdList.getSelectedRow(), 2);
        this.panLdView.setVisible(true);
        this.panLdView.removeAll();
        this.panLdView.add(ldView);
        ldView.show(ldId);
        revalidate();
        repaint();
    }

    /**
     * Inner class
     */
    public class SelectionListener implements ListSelectionListener {
        JTable table;

        SelectionListener(JTable table) {
            this.table = table;
        }

        /**
         * Runs for changes of this table's selection model while row selection is allowed, and
         * passes a null event so menus and view follow a keyboard or programmatic selection.
         */
        public void valueChanged(ListSelectionEvent e) {

            if (e.getSource() == table.getSelectionModel()
                    && table.getRowSelectionAllowed()) {
                ldList_MouseClicked(null);
            }
        }
    }
    /**
     * Installed on columns 0, 1 and 6 only. One label instance is reused for every cell, so each
     * branch sets or clears its icon itself; otherwise an icon from column 0 would show in other
     * cells.
     */
    class MyRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean isFocus, int row,
                    int col) {
            super.getTableCellRendererComponent(table, value, isSelected, isFocus, row, col);

            // The row's DummyLD comes from column 0 whatever column is being drawn.
            DummyLD de = (DummyLD) table.getValueAt(row, 0);

            // Column 1 shows the index minus one, prefixed by the controller assignment text when
            // redundancy is enabled; index 3 is shown as "2" after that prefix.
            if(col == 1){
                if (parent.getCurrentDevice().isRedundantEnabled())
                    setText(parent.getCtlrAssignItem(de.getAssign(), false) + String.valueOf(de.getIndex()-1));
                else
                    setText(String.valueOf(de.getIndex()-1));

                setIcon(null);
            }
            else if(col==6){
                setIcon(null);
                setToolTipText(value.toString());
                // The status string is composed first so the text and tooltip come from the
                // drive's current state, not the cell value.
                de.ComposeStatusString();
                setText(de.getStatusString());
                setToolTipText(de.getStatusString());
            }
            else if (typeToUse == 0) {
                setIcon(parent.getImageIcon("listViewOnlyIcon"));
            } else if (isSelected) {
                setIcon(parent.getImageIcon("listViewSelectedIcon"));
            } else {
                setIcon(parent.getImageIcon("listViewIcon"));
            }

            return this;
        }
    }
        /**
         * Opens this pane in the parent's action view when the tree selects the node whose label
         * matches this pane's mode.
         */
        class NaviTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            JTree tree = (JTree)e.getSource();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

            // The last selected path component is null when the tree selection is cleared; nothing
            // is done then.
            if (node == null) return;

            // Matching is by label string from the properties, so the node's user object and the
            // property text for the mode have to agree.
            if ((typeToUse == LdPane.TYPE_MAINTAIN && node.getUserObject().equals(parent.getProperty("maintainLdString")))
                || (typeToUse == LdPane.TYPE_CONFIGURATION && node.getUserObject().equals(parent.getProperty("configExistLdString")))) {

                parent.setCursorStartWait();

                // Display Loading Dialog
                parent.m_loadingDlg.setModal(true);
                // The loading dialog is made modal and shown only after the worker starts; the
                // worker hides it in finally.
                parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
                new SwingWorker()
                {
                    public Object construct() 
                    {
                    	try
						{
							//Show UI                            
	                        refresh();
	                        // The table is refreshed before the pane is put in place, so the
	                        // viewport shows it with current rows.
	                        parent.actionViewPane.getViewport().removeAll();
		                    parent.actionViewPane.getViewport().add(thisPane);
						}
						catch (Exception ex)
						{
							Tool.printDebugMsg(ex);
						}
						finally
						{
							// finally runs on every path, so the modal loading dialog and wait
							// cursor are released even when refresh throws.
							parent.m_loadingDlg.setVisible(false);
		                    parent.setCursorStopWait();
						}                        
                        return this;
                    }
                }.start();
                // Shown last, after start(), so the worker is already running when this call waits
                // on the modal dialog.
                parent.m_loadingDlg.setVisible(true);                
            }
        }
    }
}
