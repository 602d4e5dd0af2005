/*
 * Lists the current device's logical volumes in a single-selection table bound to the device's
 * shared table model, with a help text and a detail pane for the selected row, and builds command
 * menus from the selection. The constructor runs jbInit, refresh and setText in that order, then
 * starts a background thread that re-reads the data of the table's rows about once a minute;
 * ancestor events resume the thread when the panel is added and pause it when removed. Selecting a
 * row, by mouse or through the selection model, goes to lvList_MouseClicked, which rebuilds
 * parent.mnuCmd and then either pops up a context menu or shows the volume's properties. Delete,
 * restart and shutdown run their device work in a SwingWorker while a modal progress or freeze
 * dialog is opened from the calling thread. Column 2 of each row holds the volume id as a hex
 * string, and the commands parse it with radix 16 to look up the DummySAS.
 */
package veltevan.logicalVolume;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyDevice;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.PoolSpaceConfigDlg;
import veltevan.message.JOptionPanel;
import veltevan.snapshot.SASSpaceConfigFrame;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.IftThread;
import tool.SwingWorker;
import tool.Tool;

/**
 * 此物件用於管理 LV.
 * 顯示 Lv 列表、說明文字以及所選取 Lv 的屬性，並提供
 * 檢視、設定分割區、刪除、臨界值設定等指令選單。
 */
public class LvPane extends JPanel implements SetTextCall{
    /* 表格的 cell renderer，在 jbInit() 及 setText() 中使用 */
    MyRenderer myTableRender = new MyRenderer();
    /**
     * Public and bound to the device's tabmodVLvs: column 0 holds the row object (rendered as an
     * icon and cast to DummySAS or DummyLV), column 1 is kept at zero width, and column 2 holds
     * the hex id string that the commands read.
     */
    public  JTable tabLvList;

    /**
     * Navigation tree node; NaviTreeSelectionListener recognises it by comparing its user object
     * with parent.getProperty("configExistLvString"), so setText must keep the two equal.
     */
    DefaultMutableTreeNode rootNode;
    /**
     * Handed to the main tree through getTreeSelectionListener.
     */
    NaviTreeSelectionListener treeListener;

    /**
     * 本次作業應用中所使用的Device物件
     */
    DummyDevice device;
    MainFrame parent;
    ArrayList lvs;
    JScrollPane spanLdList = new JScrollPane();

    JTextArea taHelp = new JTextArea();
    /**
     * Detail pane for one volume, shown by id string; refresh adds it to this panel only when the
     * table has rows.
     */
    public LvViewPane panLvView;
    JPanel jPanel1 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    PanelTitle panTitle;

    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();

    /**
     * Dialog helper taken from the parent in the constructor; used for every confirmation, warning
     * and result message.
     */
    JOptionPanel msg;
    /**
     * Routes selection-model changes into lvList_MouseClicked(null).
     */
    SelectionListener listener;
    LvPane_tabLvList_mouseAdapter ada;
    /**
     * Created on first request by getSASSpaceDialog and reused afterwards.
     */
    SASSpaceConfigFrame sasspaceFrame;
    /**
     * Created on first request by getPoolThresholdDlg; setText also triggers that creation.
     */
    PoolSpaceConfigDlg poolSpaceConfigFrame;


    /**
     * Built once by getJMenuItemRemoteVolume and reused by every popup.
     */
    private JMenuItem jMenuItemRemoteVolume = null;

    /**
     * Assigned in the constructor after jbInit has registered the ancestor listener that calls
     * setContinue and setPause on it.
     */
    LVPaneInfoThread lvPaneInfoThread;

    /**
     * 建構物件，使用主程式
     * @param parent Object，主畫面 Frame 物件
     */
    public LvPane(MainFrame parent)
    {
        this.parent = parent;
        this.msg = parent.msg;
        try
        {
            // jbInit must come first: refresh and setText use tabLvList, panTitle, jPanel1,
            // panLvView and rootNode, which jbInit creates.
            jbInit();
            // 刷一次畫面
            refresh();
            // Re-applies the renderer, the column widths and the localized text.
            setText();

            lvPaneInfoThread = new LVPaneInfoThread();
            // Registered with the parent under a name before it is started.
            this.parent.registerThread(lvPaneInfoThread,"LVPaneInfoThread");
            lvPaneInfoThread.start();
        }
        catch(Exception e)
        {
        	// Any setup failure is only logged, leaving the panel partly built and the refresh
        	// thread possibly not started.
        	Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * Resumes the refresh thread from a worker thread rather than directly on the thread that
     * delivers the ancestor event.
     */
    synchronized void this_ancestorAdded(AncestorEvent e) {
    	new SwingWorker(){
    		public Object construct() {
    			lvPaneInfoThread.setContinue();
    			return this;
    		}
    	}.start();
    }

    void this_ancestorRemoved(AncestorEvent e) {
        // While paused, the run loop blocks in wait() until the thread is resumed.
        lvPaneInfoThread.setPause();
    }


/* 依目前語系設定畫面上的文字 */
    @Override
    public void setText(){
/*
 * setup the TreeNode String
 * */
        rootNode.setUserObject(parent.getProperty("configExistLvString"));        

        taHelp.setText(parent.getProperty("configExistLvPanel_LvHelp"));
        panTitle.setTitle(parent.getProperty("arrayLvInfoPanel_LvListLable"));

           // Renderers and widths are stored on TableColumn objects, which JTable rebuilds when
           // the model's structure changes, so setText and refresh set them again.
           for ( int i=0; i<tabLvList.getColumnCount(); i++)
           { 
	         tabLvList.getColumnModel().getColumn(i).setCellRenderer(myTableRender);
           }
        // 固定圖示欄寬度
        tabLvList.getColumnModel().getColumn(0).setMinWidth(19);
        // Column 0 is pinned at 19 pixels by giving min, max, preferred and current width the same
        // value, so neither dragging nor layout can change it.
        tabLvList.getColumnModel().getColumn(0).setMaxWidth(19);
        tabLvList.getColumnModel().getColumn(0).setPreferredWidth(19);
        tabLvList.getColumnModel().getColumn(0).setWidth(19);
        // hide LdDi.
        tabLvList.getColumnModel().getColumn(1).setMinWidth(0);
        // Column 1 is collapsed to zero width by the same four calls; it stays in the model but is
        // never visible.
        tabLvList.getColumnModel().getColumn(1).setMaxWidth(0);
        tabLvList.getColumnModel().getColumn(1).setPreferredWidth(0);
        tabLvList.getColumnModel().getColumn(1).setWidth(0);
        // The detail pane and the threshold dialog also re-read their localized text;
        // getPoolThresholdDlg creates the dialog on its first call.
        this.panLvView.setText(); 
        this.getPoolThresholdDlg().setText();
}

/* 這個方法只處理 Layout 以及一些 non-set function */
    private void jbInit() throws Exception
    {
        // The adapter is created here and attached to the table once the table exists.
        this.ada = new LvPane_tabLvList_mouseAdapter(this);

        // 表格不可編輯
        this.tabLvList = new JTable(parent.getCurrentDevice().tabmodVLvs) {
            // Returning false for every cell makes the table read-only, so a double click selects
            // the row instead of starting an editor.
            @Override
            public boolean isCellEditable(int row, int col) {return false;}
        };

        // Ties the refresh thread to on-screen presence: added resumes it, removed pauses it,
        // moved is ignored.
        this.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                this_ancestorAdded(e);
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            public void ancestorRemoved(AncestorEvent e) {
                this_ancestorRemoved(e);
            }
        });
        // Created with this panel as its owner before refresh first uses it.
        this.panLvView = new LvViewPane(parent, this);
        rootNode = new DefaultMutableTreeNode(this.parent.getProperty("configExistLvString"));
        treeListener = new NaviTreeSelectionListener();
        this.setBackground(MainFrame.mainBackground);
        this.setLayout(verticalFlowLayout2);
        this.spanLdList.getViewport().setBackground(MainFrame.mainBackground);
        // The list area is held at 100 pixels high while its width may grow up to 32767.
        spanLdList.setMaximumSize(new Dimension(32767, 100));
        spanLdList.setMinimumSize(new Dimension(24, 100));
        spanLdList.setPreferredSize(new Dimension(346, 100));
        this.taHelp.setBackground(MainFrame.mainBackground);
        this.taHelp.setText(this.parent.getProperty("configExistLvPanel_LvHelp"));
        /* add SubPanel, 調整底下每一個Layout 關係. */
        jPanel1.setLayout(verticalFlowLayout1);
        jPanel1.setBackground(MainFrame.mainBackground);
        panTitle = new PanelTitle(this.parent, this.parent.getProperty("arrayLvInfoPanel_LvListLable"));

        jPanel1.add(this.spanLdList,  null);
        jPanel1.add(this.taHelp,null);
        this.spanLdList.getViewport().add(this.tabLvList,  null);
        {
			JTableHeader tableHeader = this.tabLvList.getTableHeader();
			tableHeader.setBackground(MainFrame.tableHeaderBackground);
			tableHeader.setForeground(MainFrame.tableHeaderForeground);
			// Reordering is off because the renderer and the column-width code address columns by
			// position 0, 1 and 2, which must stay equal to the model columns.
			tableHeader.setReorderingAllowed(false);
			
			this.tabLvList.setSelectionBackground(MainFrame.selectedBackground);
			this.tabLvList.setSelectionForeground(MainFrame.selectedForeground);
			this.tabLvList.setBackground(MainFrame.tableRowBackground);
			this.tabLvList.setForeground(MainFrame.tableRowForeground);
		}
        this.add(panTitle, null);
        this.add(jPanel1, null);
        // A click that changes the row also fires the selection listener, so lvList_MouseClicked
        // can run once with null and once with the mouse event.
        this.tabLvList.addMouseListener(ada);
        this.tabLvList.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				lvList_MouseClicked(e);
			}
			
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
        	
        });
        listener = new SelectionListener(tabLvList);
        this.tabLvList.getSelectionModel().addListSelectionListener(listener);

    	// Setting a model makes JTable recreate its default columns, which is why the renderer
    	// loop comes after this call.
    	this.tabLvList.setModel(parent.getCurrentDevice().tabmodVLvs);
    	// Single selection keeps getSelectedRow meaningful for every command, since each command
    	// acts on one row.
    	this.tabLvList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i=0; i<tabLvList.getColumnCount(); i++) {
        	tabLvList.getColumnModel().getColumn(i).setCellRenderer(myTableRender);
        }
        validate();
        repaint();
    }


    /**
     * 刷新畫面。更新券列表的內容
     */
    public void refresh()
    {
        // Stays null when the table is empty, and the detail pane is then shown with null.
        String sasid = null;
        this.setVisible(true);
        // Everything is removed and the title and list are re-added; the detail pane is added back
        // only when rows exist, so an empty list shows no properties.
        this.removeAll();
        this.add(panTitle, null);
        this.add(jPanel1, null);
        DefaultTableModel mod = (DefaultTableModel)tabLvList.getModel();
        if (mod.getRowCount() > 0) {
        	// Selecting the first row fires the selection listener, which rebuilds the command
        	// menu through lvList_MouseClicked(null).
        	tabLvList.changeSelection(0,0,false,false);
        	sasid = (String)mod.getValueAt( 0, 2);
        	this.add(panLvView, null);
        }
        
        this.panLvView.show(sasid);
        // 固定圖示欄寬度
        tabLvList.getColumnModel().getColumn(0).setMinWidth(19);
        tabLvList.getColumnModel().getColumn(0).setMaxWidth(19);
        tabLvList.getColumnModel().getColumn(0).setPreferredWidth(19);
        tabLvList.getColumnModel().getColumn(0).setWidth(19);
        // hide LdDi.
        tabLvList.getColumnModel().getColumn(1).setMinWidth(0);
        tabLvList.getColumnModel().getColumn(1).setMaxWidth(0);
        tabLvList.getColumnModel().getColumn(1).setPreferredWidth(0);
        tabLvList.getColumnModel().getColumn(1).setWidth(0);
        
        // 重設畫面
        this.revalidate();
        this.repaint();
    }
    
    public SASSpaceConfigFrame getSASSpaceDialog() {
    	// Built once on first use; later calls return the same frame.
    	if ( this.sasspaceFrame == null ) {
    		this.sasspaceFrame = new SASSpaceConfigFrame(this.parent);
    	}
    	return this.sasspaceFrame;
    }
    
    public PoolSpaceConfigDlg getPoolThresholdDlg() {
    	// Same lazy creation as getSASSpaceDialog; the dialog keeps its state between uses.
    	if (this.poolSpaceConfigFrame == null) 
    		this.poolSpaceConfigFrame = new PoolSpaceConfigDlg(this.parent);
    	return this.poolSpaceConfigFrame;
    }

    private void logicalVolumeThresholds_ActionPerformed() {
    // Does nothing without a selected row; parse errors and lookup failures end in the catch and
    // are only logged.
    int row = tabLvList.getSelectedRow();
      try {
        if ( row >= 0 ) {
	    	DummyDevice device = parent.getCurrentDevice();
	        String is = (String)((DefaultTableModel)tabLvList.getModel()).getValueAt(tabLvList.getSelectedRow(), 2);
	        // The id string is hexadecimal: "1A" gives 26 and "FF" gives 255.
	        long dsid = Long.parseLong(is, 16);
	        DummySAS dsas =	parent.getCurrentDevice().getSAS(dsid);
	    	/* 將要重配的訊息顯示在這個畫面上 */
	        dsas.getRealSAS().spaceThres = device.realDevice.getSpaceThreadHold(dsas.getRealSAS());
		    // The device's current threshold is stored into the SAS just before the dialog opens,
		    // so the dialog shows the value the device holds now.
		    getPoolThresholdDlg().showIt(dsas.getRealSAS());
        }
      } catch ( Exception ex ) { 
  	    Tool.printDebugMsg(ex);
  	    ex.printStackTrace();
      }
    }
    
    /**
     * Returns at once unless the user answers YES (option 0); it then needs a selected row, a
     * DummySAS for the id, its real SAS, and ToolLib.canObjectDelete agreeing. Deletion runs in
     * three stages, each only when the one before succeeded, and success is reported only when the
     * last stage succeeds.
     */
    private void deleteLogicalVolume_ActionPerformed() {
    /*
     * 刪除在 Lv 表格中選取的 logical volume。刪除前先確認，
     * 刪除中顯示進度，完成後通知成功或失敗。
     */

	// 刪除LV的確認動作
	if ( msg.showConfirmDialog(parent.getProperty("message_deleteDSLV"),parent.getProperty("notificationDialogTitle_Question"),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0 ) return;
	// 確定刪除
	if ( tabLvList.getSelectedRow() >= 0 ) {
		// 宣告模型物件讓我們得以判斷所選取的索引標
		DefaultTableModel tabModel = (DefaultTableModel)tabLvList.getModel();
        
		// 取出被選取的索引標的SASID字串
        String id = (String)tabModel.getValueAt(tabLvList.getSelectedRow(), 2);
        
        // 將SASID字串轉換成為long物件
        long sasId = Long.parseLong(id, 16);
        
        // 利用SASID取得選取的DummySAS物件
        final DummySAS dsas = parent.getCurrentDevice().getSAS(sasId);
        
        SAS sas1 = null;
        // Each of these early returns happens before the wait cursor or progress dialog is
        // started, so there is nothing to undo.
        if ( dsas == null ) return;
        SAS sasObj = dsas.getRealSAS();
        if  ( sasObj == null ) return;
        // Final copy so the anonymous worker below can use it.
        final SAS sas = sasObj;
        // 檢查此物件是否可以刪除
        if ( ! ToolLib.canObjectDelete(parent,sas) ) return;
		
		// 執行 Thread 以處理 block 動作
        parent.setCursorStartWait();
       
		// The modal progress dialog is opened only after the worker has started, at the end of
		// this method; opening it blocks this thread until the worker hides it.
		parent.getProgressMessage().setModal(true);
        parent.showProgressMessage(parent.getProperty("configExistLvPanel_Msg_DeleteLvinProgress"), 0);
        
		new SwingWorker(){
			public Object construct(){ 
				try {
                    // The worker polls every 200 ms until the progress dialog is visible; without
                    // this, it could hide the dialog before setVisible(true) runs, and the modal
                    // dialog would then stay open.
                    while (!LvPane.this.parent.getProgressMessage().isVisible()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    }

					// Progress goes to 30, then 60 and 90 as later stages succeed.
					parent.showProgressMessage(null, 30);
					
					// With an IR command already running, nothing is deleted; the finally block
					// hides the dialogs and restores the cursor, but no message is shown.
					if (sas.device.getIRCmdInProgress() == true) {
						return this;
					}
					boolean isOkDelLV = false;
					boolean isOkDelPool = false;
					// if exist any BAS in progress then forbid to delete the LV.
					Iterator it = sas.getBelongBAT().iterator();
					BAS bas1;
					BAT bat1 ;
					// Data-service BATs (virtual snapshot, virtual volume, async) are skipped; any
					// other BAT whose BAS has affiliated id 0 and an operation in progress stops
					// the deletion with a warning.
					while ( it.hasNext() ) {
						bat1 = (BAT) it.next();
						bas1 = bat1.getOwnBAS();
						if ( bat1.isVirtualSnapshot() || bat1.isVirtualVolume() || bat1.isBATForAsync() ) { continue; } // ignore the data service BAT.

						if ( bas1 != null && bas1.getAffLogicalMediaId() == 0 && bat1.isOpInProgress() ) {
						    msg.showMessageDialog( parent.getProperty("maintainLdPanel_LvMsg_DeleteLDFailPartition"),
						    		parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.ERROR_MESSAGE );
						    return this;
						}
					}

					try {
						// Stage one removes the virtual partitions; its result, reused in
						// isOkDelLV, gates the later stages.
						isOkDelLV = ToolLib.delVirtualLVPartitions(parent, sas);
						if ( isOkDelLV ) {
				            parent.showProgressMessage(null,60);
							// Removing the objects that belong to the pool is tried up to 20 times
							// with a 500 ms pause after each failure, so about 10 seconds at most
							// before giving up.
							int maxTry = 20;
							for ( int i = 0 ;i < maxTry; i++ ) {
								Tool.printDebugMsg("Del Pool retry count " + i );
								isOkDelLV = ToolLib.delPoolBelongObjProcess(parent, sas);
								if ( isOkDelLV ) { 
									break; 
								}
								else {
									// retry again
									try { Thread.sleep(500);  } catch ( Exception e ) {}
								}
							}
						}
						// If all 20 tries failed, isOkDelLV is false here, the pool is not deleted
						// and isOkDelPool stays false, which leads to the failure message.
						if ( isOkDelLV ) {
							parent.showProgressMessage(null,90);
							isOkDelPool = ToolLib.delPoolProcess(parent, sas); 
						}
					}
					catch (Exception e) { e.printStackTrace(); } finally {}
					
					// The list is rebuilt whether or not deletion succeeded, so the table shows
					// the device's current state.
					panLvView.setVisible(false);
					// ================== refresh the lv lists.
					parent.getCurrentDevice().initDummySAS();   // an important method, please following up whenever modify the maintenance.
					// The deleted volume is also removed from lstmodLdLvAll.
					parent.getCurrentDevice().lstmodLdLvAll.removeElement(dsas);
					// tabModel is the same model the table shows; if rows remain the first is
					// selected, otherwise the command menu is hidden.
					if ( tabModel.getRowCount() > 0 ) {
						tabLvList.changeSelection(0,0,false,false);
					}
					else {
				        parent.mnuCmd.setVisible(false);
					}
					// ================== refresh finished.
					refresh();
					
					// The progress dialog is hidden before the result message so the message is
					// not hidden behind a modal dialog.
					parent.getProgressMessage().setVisible(false);
				    parent.setCursorStopWait();

				    // Success is reported only when the pool itself was deleted.
				    if ( isOkDelPool ) {
				        msg.showMessageDialog( parent.getProperty("maintainLdPanel_LvMsg_DeleteLDSuccess"),
				        		parent.getProperty("notificationDialogTitle_Notify"), JOptionPane.INFORMATION_MESSAGE );
				    }
				    else {
				        msg.showMessageDialog( parent.getProperty("maintainLdPanel_LvMsg_DeleteLDFail"),
				        		parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
				    } 
			    } catch ( Exception ex1 ) {
			    	ex1.printStackTrace();
			    } finally {
                    // Runs on every exit, including the early returns, so the progress dialog, the
                    // freeze dialog and the wait cursor are always cleared.
                    parent.getProgressMessage().setVisible(false);
                    parent.m_freezeDlg.setVisible(false);
                    parent.setCursorStopWait();
			    }

				return this; // return value
			} 
		}.start();
		
        // 開啟進度畫面
		parent.getProgressMessage().setVisible(true);
    }
}

    
    private void editPartition_ActionPerformed() {
        // Looks up the DummySAS from the hex id in column 2 and opens the parent's partition
        // dialog for it; nothing opens when no DummySAS matches.
        DefaultTableModel tabModel = (DefaultTableModel)tabLvList.getModel();
        String id = (String)tabModel.getValueAt(tabLvList.getSelectedRow(), 2);
        long said = Long.parseLong(id, 16);
        DummySAS dsas = parent.getCurrentDevice().getSAS(said);
        if ( dsas != null ) {
			this.parent.getPartitionDialog().showIt(dsas);
        }
       
    }
    
    private void restartLv_ActionPerformed() {
        // In dummy mode the restart command does nothing.
        if ( parent.dummyMode ) {
            return;
        }
    	DummyLV selLv = (DummyLV)(this.tabLvList.getValueAt(this.tabLvList.getSelectedRow(),0)); //  LV CMD
		if ( selLv != null ) {
            parent.setCursorStartWait();
            parent.m_freezeDlg.setModal(true);
            parent.m_freezeDlg.setMsg(parent.getProperty("configCreateLvPanel_Msg_OnRestart"));
            // The worker sends the restart once, then repeats the same call every 500 ms and reads
            // its return value as status until it is neither 1 nor 2; for example the replies 1,
            // 2, 0 give three polls, about 1.5 seconds.
            new SwingWorker() {
                public Object construct() {
                    try {

                    	selLv.restartMe();
                        
                        int cnt = 0;
                        int status = 0;

                        // 等待命令完成
                        do {
                            try {
                                Thread.currentThread().sleep(500);
                            } catch (Exception er) {}
                            status = selLv.restartMe();
                            System.out.println("EI Status "+status);
                        } while ( status == 1 || status == 2 );

                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the freeze dialog is closed and the error shown; the
                        // finally block still runs before the return.
                        parent.m_freezeDlg.setVisible(false);
                        parent.setCursorStopWait();
                        msg.showMessageDialog(parent.getProperty("maintainLdPanel_LvMsg_RestartCmdFail"), parent.getProperty("notificationDialogTitle_Error"),
                                JOptionPane.ERROR_MESSAGE);
                        return this;
                    } finally {
                        parent.m_freezeDlg.setVisible(false);
                        parent.setCursorStopWait();
                    }
                    // Reached only when no exception occurred, after finally has closed the freeze
                    // dialog.
                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LvMsg_RestartCmdOk"),
                        	parent.getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
                    return this;
                }

            }.start();
            // The modal freeze dialog is opened after the worker starts and blocks here until the
            // worker hides it.
            parent.m_freezeDlg.setVisible(true);
		}

    }
    
    private void shutdownLv_ActionPerformed() {
        // In dummy mode the shutdown command does nothing.
        if ( parent.dummyMode ) {
            return;
        }
    	final DummyLV selLv = (DummyLV)(this.tabLvList.getValueAt(this.tabLvList.getSelectedRow(),0)); //  LV CMD
        // A volume counts as mapped when its map count is above zero; mapped volumes need a second
        // confirmation.
        boolean mapped = selLv.getMapCount() > 0 ? true : false;
        if ( selLv != null ) {
            String warnStr = "";
            // Codes 2 to 6 each select a warning that stops the shutdown; any other code lets it
            // continue.
            int can = selLv.getCodeOfCanDoOp("lv_shutdown");
			
			// ================ show message.
			switch ( can ) {
				// Default falls into case 0, so unknown codes are treated like 0 and proceed.
				default :
				case 0 : break;
				case 1 : break;
				case 2 : warnStr = parent.getProperty("maintainLdPanel_LvMsg_ShutdownSrcFirst") + " ."; break;
				case 3 : warnStr = parent.getProperty("maintainLdPanel_LvMsg_ShutdownSrcFirst") + " ."; break;
				case 4 : warnStr = parent.getProperty("maintainLdPanel_LdMsg_ShutdownNotSyncComplete") + " ."; break;
				case 5 : warnStr = parent.getProperty("maintainLdPanel_LdMsg_ShutdownNotSplit") + " ."; break;
				case 6 : warnStr = parent.getProperty("maintainLdPanel_LdMsg_ShutdownMirrorNotSyncComplete") + " ."; break;
			}
		    
			// Every warning ends with " .", so the string is non-empty exactly when one of cases 2
			// to 6 matched.
			if ( ! warnStr.equals("") ) {
		    	msg.showMessageDialog(warnStr, parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
		    	return;
			}
			// ================ confirm message.
			if (msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LvMsg_AskShutdownLV"), 
					parent.getProperty("notificationDialogTitle_Question"),
					JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// Declining either confirmation returns before any device call is made.
				if ( mapped && msg.showConfirmDialog(parent.getProperty("maintainLdPanel_LdMsg_AskShutdownMappedLV"), 
						parent.getProperty("notificationDialogTitle_Question"),
						JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					return;
				}
					
			} else { return; }

            parent.setCursorStartWait();
            parent.m_freezeDlg.setModal(true);
            parent.m_freezeDlg.setMsg(parent.getProperty("configCreateLvPanel_Msg_OnShutdown"));
            // Same wait loop as the restart command: setShutdown is called every 500 ms until its
            // status is neither 1 nor 2.
            new SwingWorker() {
                public Object construct() {
                    try {

                    	selLv.setShutdown();
                        
                        int cnt = 0;
                        int status = 0;

                        // 等待命令完成
                        do {
                            try {
                                Thread.currentThread().sleep(500);
                            } catch (Exception er) {}
                            status = selLv.setShutdown();
                            System.out.println("EI Status "+status);
                        } while ( status == 1 || status == 2 );

                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.m_freezeDlg.setVisible(false);
                        parent.setCursorStopWait();
                        msg.showMessageDialog(parent.getProperty("maintainLdPanel_LvMsg_ShutdownFail"), parent.getProperty("notificationDialogTitle_Error"),
                                JOptionPane.ERROR_MESSAGE);
                        return this;
                    } finally {
                        parent.m_freezeDlg.setVisible(false);
                        parent.setCursorStopWait();
                    }
                    msg.showMessageDialog(parent.getProperty("maintainLdPanel_LvMsg_ShutdownCmdOk"),
                        	parent.getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
                    return this;
                }

            }.start();
            // Opened after the worker starts; blocks here until the worker hides it.
            parent.m_freezeDlg.setVisible(true);
    	}
    }

    /**
     * 選取 Lv 時候的處理程序。<br>
	 * 建立指令選單，必要時顯示右鍵選單，否則顯示所選 Lv 的屬性。
	 * @param event Object. MouseEvent 物件，可為 null
	 */
	 void lvList_MouseClicked(MouseEvent event) {
		        // table 為單選，可以添加滑鼠右鍵選單
		 		int row = tabLvList.getSelectedRow();
		        // col stays 0 for the null-event path, but the popup also requires a non-null
		        // event, so that path never opens a popup.
		        int col = 0;
		        if ( event != null ) {
					// With a mouse event, the row comes from the click point, not the current
					// selection.
					row = tabLvList.rowAtPoint(new Point(event.getX(),event.getY()));
					col = tabLvList.columnAtPoint(new Point(event.getX(),event.getY()));
					
					}
				// If this changes the row, the selection listener calls this method again with a
				// null event.
				tabLvList.changeSelection(row,0,false,false);

		        if (tabLvList.getSelectedRow() >= 0) {
			        // 將右鍵選單清空，在執行 getSas() 以取得 sas
			        parent.mnuCmd.removeAll();
	
			        String sasid = (String)((DefaultTableModel)tabLvList.getModel()).getValueAt(tabLvList.getSelectedRow(), 2);
					long saId = 0;
					// 轉換成為 long
					try {
		        		// An unparsable id falls back to 0 and is logged; getSAS(0) is then used
		        		// for the lookup.
		        		saId = Long.parseLong(sasid, 16);
					} catch (Exception e) {
			        	saId = 0;
			        	Tool.printDebugMsg(e);
					}
			        DummySAS selDummySas = parent.getCurrentDevice().getSAS(saId);
			        // support RemoteReplication disassociate volume
			        boolean isCanUnAssign = false;
			        boolean isCanEnable = false;
			        
			        // True when the device can create either asynchronous or synchronous remote
			        // replication.
			        isCanEnable = ToolLib.canCreateAsyncRemoteReplication(parent.getCurrentDevice().realDevice) || ToolLib.canCreateSyncRemoteReplication(parent.getCurrentDevice().realDevice);
			        // A missing DummySAS returns here, after mnuCmd was cleared, leaving the
			        // command menu empty.
			        if ( selDummySas == null ) return;
			        // isCanUnAssign becomes true as soon as one BAT of this volume is assigned to
			        // a remote, according to its device.
			        for (Iterator itor = selDummySas.getRealSAS().getBelongBAT().iterator(); itor.hasNext();) {
			        	BAT bat = (BAT) itor.next();
			        	if ( bat.device.isVVAssignedRemote(bat.getBATUid()) ) {
			        		isCanUnAssign = true;
			        		break;
			        	}
			        }
			        
			        // =================================== Lv Menu Created.
			
			        // ======= View LV. ==========
			        JMenuItem mi = new JMenuItem(parent.getProperty("configExistLvPanel_Menu_ViewLv"));
			        mi.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { viewLogicalVolume_ActionPerformed();}
			        });
			        
			        // ======= Config Partition. ==========
		
			        JMenuItem miPart = new JMenuItem(parent.getProperty("partitionLVMenuConfigPart"));
			        miPart.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { editPartition_ActionPerformed();}
			        });
			        // mnuCmd receives, in order, partition, delete, thresholds and, when allowed,
			        // the unassign item.
			        parent.mnuCmd.add(miPart);
			
			
			        // ======= Shutdown LV. ========== (不加入選單)
			        JMenuItem miShutdownLV = new JMenuItem(parent.getProperty("configExistLvPanel_Menu_ShutdownLV"));
			        miShutdownLV.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { shutdownLv_ActionPerformed();}
			        });
			
			        // ======= Delete SAS. ==========
			        JMenuItem miDeleteSAS = new JMenuItem(parent.getProperty("configExistLvPanel_Menu_DeleteLv"));
			        miDeleteSAS.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { deleteLogicalVolume_ActionPerformed();}
			        });
			        parent.mnuCmd.add(miDeleteSAS);
			        miDeleteSAS = null;
		          	// 讓使用者可以在這裡設定LV 的臨界值
		          	JMenuItem miLvThresholds = new JMenuItem(this.parent.getProperty("configExistLvPanel_Menu_LvThresholds"));
		          	miLvThresholds.addActionListener(new ActionListener() {
              	  public void actionPerformed(ActionEvent e) { logicalVolumeThresholds_ActionPerformed();}
              });
              parent.mnuCmd.add(miLvThresholds);
	          	// cancel remote assigned lv.
	          	JMenuItem miAss = new JMenuItem(this.parent.getProperty("RemoteReplication_menuItem_UnassignPartition"));
	          	miAss.addActionListener(new ActionListener() {
	          		public void actionPerformed(ActionEvent e) {
	          			// Opens the parent's assign-volume dialog, where remote assignment is
	          			// undone.
	          			parent.getAssignVolumeDialog().setVisible(true);
	          		}
	          	});
	          	
	          	// && binds tighter than ||, so this is isCanEnable || (!isCanEnable &&
	          	// isCanUnAssign), which equals isCanEnable || isCanUnAssign; for example, a device
	          	// without replication support but with one remotely assigned BAT still shows the
	          	// item.
	          	if ( isCanEnable || isCanEnable == false && isCanUnAssign ) {
	          		parent.mnuCmd.add(miAss);
	          	}
            // 顯示指令選單
            parent.mnuCmd.setVisible(true);

            // 右鍵或點選第一欄時顯示彈出選單
		    if ( event != null && (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3 || col == 0 ) ) {
                // Opened for a popup trigger, a right-button click, or any click in the icon
                // column; every other case shows the properties pane.
                JPopupMenu popup1 = new JPopupMenu();
			        // ======= View LV. ==========
			        JMenuItem miPopup = new JMenuItem(parent.getProperty("configExistLvPanel_Menu_ViewLv"));
			        miPopup.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { viewLogicalVolume_ActionPerformed();}
			        });
			        // ======= Config Partition. ==========
			
			        JMenuItem miPartPopup = new JMenuItem(parent.getProperty("partitionLVMenuConfigPart"));
			        miPartPopup.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { editPartition_ActionPerformed();}
			        });
			        popup1.add(miPartPopup);
			        
			        JMenuItem miDeleteLvPopup = new JMenuItem(parent.getProperty("configExistLvPanel_Menu_DeleteLv"));
			        miDeleteLvPopup.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) { deleteLogicalVolume_ActionPerformed();}
			        });
			        popup1.add(miDeleteLvPopup);
			        
		          	// 讓使用者可以在這裡設定LV 的臨界值
		          	JMenuItem miLvThresholdsPopup = new JMenuItem(this.parent.getProperty("configExistLvPanel_Menu_LvThresholds"));
		          	miLvThresholdsPopup.addActionListener(new ActionListener() {
              	  public void actionPerformed(ActionEvent e) { logicalVolumeThresholds_ActionPerformed();}
		          	});
		          	popup1.add(miLvThresholdsPopup);
		          	if ( isCanEnable || isCanEnable == false && isCanUnAssign ) {
		          		// Reuses the shared item; adding a component to a new container removes it
		          		// from its previous one, which is harmless because each popup is newly
		          		// built.
		          		popup1.add(this.getJMenuItemRemoteVolume());
		          	}
		          	
		          	// Shown at the click position on the component that received the click.
		          	popup1.show(event.getComponent(), event.getX(), event.getY());
		        } else {
		        	// Also the path for a null event, so keyboard and programmatic selection
		        	// update the properties pane.
		        	panLvView.show(selDummySas.getRealSAS().getSASIdString()); 	
		        	panLvView.setEnabled(true);
		        	
		            setEnabled(true);
		            this.setVisible(true);
		
		            // 讓程式重新顯示此物件
		            revalidate();
		            repaint();
		        }
		        }
	 }

    public DefaultMutableTreeNode getRootNode()
    {
        return this.rootNode;
    }

    public TreeSelectionListener getTreeSelectionListener()
    {
        return this.treeListener;
    }

    void spanLdList_mouseClicked(MouseEvent e) {
    	 // Forwards the event unchanged to lvList_MouseClicked.
    	 lvList_MouseClicked(e);
   }

 
    void viewLogicalVolume_ActionPerformed() {
        // Shows and reveals the detail pane for the selected row's id; does nothing without a
        // selection.
        DefaultTableModel tabModel = (DefaultTableModel)this.tabLvList.getModel();

        if (this.tabLvList.getSelectedRow() >= 0) {
            String sasid = (String)tabModel.getValueAt(this.tabLvList.getSelectedRow(), 2);
            this.panLvView.show(sasid);
            this.panLvView.setVisible(true);
            revalidate();
            this.repaint();
        }
    }

    private JMenuItem getJMenuItemRemoteVolume() {
       	if (jMenuItemRemoteVolume == null) {
       		jMenuItemRemoteVolume = new JMenuItem();
       		// setText follows setAction because setAction copies the action's name, unset here,
       		// into the item's text.
       		jMenuItemRemoteVolume.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
	          			parent.getAssignVolumeDialog().setVisible(true);
				}
       		});
       	}
       	// The text is set on every call, so a language change shows the next time the popup is
       	// built.
       	jMenuItemRemoteVolume.setText(parent.getProperty("RemoteReplication_menuItem_UnassignPartition"));
       	return jMenuItemRemoteVolume;
    }
    class LVPaneInfoThread extends IftThread {

        /* 執行中每 60 秒刷新一次 LV 資料，暫停時等待 */
        @Override
        public synchronized void run() {
            // In dummy mode the thread ends immediately and never refreshes the table.
            if (parent.dummyMode) { return ; }
            Tool.printDebugMsg("thread start LVPaneInfoThread "+this.hashCode());
            try {
                while(true){
                	// Each pass queues a refresh of the rows on the event thread and then sleeps
                	// for 60 seconds.
                	if(status == this.STATUS_RUN){
                		// Every row is refreshed once per pass, and a failure on one row is
                		// ignored so the remaining rows are still refreshed. The table is told to
                		// repaint once, after all rows.
                		// The pass runs on the event thread, where the table is painted and read again; the
                		// rows are told they were updated, so the selected pool stays selected for the menu.
                		SwingUtilities.invokeLater(new Runnable() { public void run() {
                		// The row count is read again on each iteration.
                		for (int i = 0; i < parent.getCurrentDevice().tabmodVLvs.getRowCount(); i++) {
                			DummySAS dummysas = (DummySAS)(parent.getCurrentDevice().tabmodVLvs.getValueAt(i,0));

                			if (dummysas!= null) {
                			try {
                			((SAS)dummysas.getRealSAS()).device.refreshEIObjectData(dummysas.getRealSAS());
                			} catch (Exception e) {}
                			}
                		}
                        // One update event covers rows 0 to count-1; for example, 5 rows give rows
                        // 0 to 4.
                        parent.getCurrentDevice().tabmodVLvs.fireTableRowsUpdated(0, parent.getCurrentDevice().tabmodVLvs.getRowCount() - 1);
                		} });
                		try {
                			// 60000 ms is 60 seconds between passes; an interrupt during this
                			// sleep is ignored.
                			Thread.sleep(60000);
                		} catch (Exception e) {}
                	}else if(status == this.STATUS_PAUSE){
                		// wait() is legal here because run is synchronized; an interrupt while
                		// waiting ends the loop through the outer catch.
                		wait();
                	}
                    // Checked after each pass or wake-up, so a stop requested during the 60-second
                    // sleep takes effect only after the sleep.
                    if(status == this.STATUS_STOP){
                        break;
                    }
                }

            } catch (InterruptedException e) {
                Tool.printDebugMsg("LVPaneInfoThread ",e);
            }
        }
    }
    public class SelectionListener implements ListSelectionListener {
        JTable table;

        // It is necessary to keep the table since it is not possible
        // to determine the table from the event's source
        SelectionListener(JTable table) {
            this.table = table;
        }
        /**
         * Reacts only to the table's own selection model while row selection is allowed, and calls
         * with null so no popup opens; adjusting events are not filtered, so a drag can trigger
         * several calls.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getSource() == table.getSelectionModel()
                  && table.getRowSelectionAllowed()) {
                // Row selection changed
				lvList_MouseClicked(null);
            }
        }
    }

    /**
     * 用來支援改變顯示顏色用的 TableCellRenderer。
     * <p>
     * 第一欄顯示圖示，第二欄隱藏，其餘欄位顯示文字；
     * 失效的 Lv 以紅色文字顯示並附上提示。
     */
    class MyRenderer extends DefaultTableCellRenderer {

    	/**
    	 * One label instance paints every cell, so each branch sets text, icon and both colors, or
    	 * values from the previously painted cell would show.
    	 */
    	public Component getTableCellRendererComponent(JTable table, Object value,
                   boolean isSelected, boolean hasFocus, int row, int column) {
    			// The row's column 0 object decides whether the row is drawn as failed.
    			DummySAS theDummySAS = (DummySAS)table.getValueAt(row, 0);
    			if (column == 0) {
    				setText("");
    				// 判斷是否選取、設定顯示圖示
    				if (isSelected) {
    					// The icon follows the selection: the selected icon for the chosen row,
    					// the plain one otherwise.
    					setIcon(parent.getImageIcon("listViewSelectedIcon"));
    				} else {
    					setIcon(parent.getImageIcon("listViewIcon"));				
    				}
    				
    				if (isSelected) {
    					setBackground(MainFrame.selectedBackground);
    					setForeground(Color.WHITE);
    				} else {
    					setBackground(MainFrame.tableRowBackground);
    					setForeground(Color.BLACK);
    				}
    			}
    			// 隱藏Di
    			else if ( column == 1) {
    				setText("");
    				setIcon(null);
    				if (isSelected) {
    					setBackground(MainFrame.selectedBackground);
    					setForeground(Color.WHITE);
    				} else {
    					setBackground(MainFrame.tableRowBackground);
    					setForeground(Color.BLACK);
    				}
    			} else {
    				setIcon(null);
    				setText(value.toString());
    				// A failed volume keeps red text even when selected and gets the localized
    				// dead-status tooltip; other rows use white or black text and clear the
    				// tooltip.
    				if ( theDummySAS != null && theDummySAS.getRealSAS().isLDLVFail() ) {
    					 setForeground( Color.RED );
    					 if (isSelected) {
    						 setBackground(MainFrame.selectedBackground);
    					} else {
    						setBackground(MainFrame.tableRowBackground);
    					}
    					 this.setToolTipText(parent.getProperty("LogicalDriveVolumeStatus_Dead")); 
    				} else {
    					if (isSelected) {
    						setBackground(MainFrame.selectedBackground);
    						setForeground(Color.WHITE);
    					} else {
    						setBackground(MainFrame.tableRowBackground);
    						setForeground(Color.BLACK);
    					}
    					this.setToolTipText(""); 
    				}

    			}
    
    			return this;
    		}
    }

    /**
     * 樹狀結構選取的改變動作。選取 Lv 列表節點時，刷新此畫面並
     * 將它放入主畫面的 actionViewPane。
     */    
    class NaviTreeSelectionListener implements TreeSelectionListener {
    	public void valueChanged(TreeSelectionEvent e) {
    		
    		// The event source is the navigation tree; the last selected node can be null.
    		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)((JTree)e.getSource()).getLastSelectedPathComponent();
    		if ( selectedNode == null ) return; /* selectedNode can be null. */
    		Object selectedString = selectedNode.getUserObject();
    		// Matches by label text, so this works only while the tree node's label equals the
    		// current localized string.
    		if ( selectedString.equals(parent.getProperty("configExistLvString")) ){
  			// The modal loading dialog is opened after the worker starts and is closed in the
  			// worker's finally block.
  			parent.setCursorStartWait();
        parent.m_loadingDlg.setModal(true);
        parent.m_loadingDlg.setMyIcon( parent.getImageIcon("loadingGif") );
  	    
		    new SwingWorker() {
							public Object construct() {
							    try {
							        refresh();
				        	    // Clearing the viewport first leaves this panel as the only view
				        	    // in actionViewPane.
				        	    parent.actionViewPane.getViewport().removeAll();
									  parent.actionViewPane.getViewport().add(LvPane.this);
							    } catch (Exception ex) {
							    	Tool.printDebugMsg(ex);
							    } finally {	
		        			parent.m_loadingDlg.setVisible(false);
          		  parent.setCursorStopWait();
					    }
	              return this;
              }
		    }.start();
        parent.m_loadingDlg.setVisible(true); 
  		}
    	}
    }



}
