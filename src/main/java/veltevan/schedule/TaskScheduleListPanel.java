/*
 * Shows the current device's scheduled tasks in a read-only, single-selection table with a detail
 * view below it, and builds the main frame's command menu and a right-click popup for adding or
 * deleting schedules. The table reads the device's task model directly; its column 0 holds task
 * IDs and is shrunk to zero width, and an inner renderer formats columns 2 to 4 as a task type, a
 * start time and a repeat interval. Clicks, row changes and deletion all funnel into
 * tabTaskList_mouseClicked, which re-selects a row, rebuilds the menus and asks the
 * TaskScheduleView to show a task by ID, or -1 when there is none. The navigation tree gets this
 * panel's root node and selection listener through the getters; selecting that node refreshes the
 * list in a SwingWorker behind a loading dialog and places this panel in the main frame's action
 * view.
 */
package veltevan.schedule;

import autoraidclass.AgentException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

public class TaskScheduleListPanel
        extends JPanel implements SetTextCall
{
    /**
     * Main frame supplying labels, icons, the current device, the shared command menu, the loading
     * dialog and the action view this panel is placed in.
     */
    MainFrame parent;

    int seqNum = 0;
    int slotNum = -1;
    int[] argv;
    JTable tabTaskList;
    JTableHeader tabHead;
    JScrollPane scpanTaskList = new JScrollPane();
    BorderLayout bdlayThis = new BorderLayout();
    JPanel panContent = new JPanel();
    BorderLayout bdlayContent = new BorderLayout();
    PanelTitle panTitle;
    DefaultMutableTreeNode rootNode;
    NaviTreeSelectionListener treeListener;
    TaskScheduleView panView;
    BorderLayout blayView = new BorderLayout();
    SelectionListener listener;

    /**
     * Builds the components, loads the tasks and applies the labels, in that order; refresh and
     * setText both use the table and view that jbInit creates, so they cannot run first. Any
     * exception, including an AgentException from jbInit, is only logged, which can leave the
     * panel partly built.
     */
    public TaskScheduleListPanel(MainFrame parent)
    {
        this.parent = parent;
        try
        {
            jbInit();
            this.refresh();
            setText();
        }
        catch (Exception ex)
        {
            Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies the localized title to both the tree root node and the title panel, repeats the
     * column setup so the ID column stays hidden and columns 2 to 4 keep their renderer, then
     * passes the relabelling on to the detail view.
     */
    public void setText()
    {
        rootNode.setUserObject(parent.getProperty("configTaskListString"));
        panTitle.setTitle(parent.getProperty("configTaskListString"));
        // Min width goes to zero before max width because Swing's TableColumn raises a max width
        // below the current min width (15 by default) up to it; in this order all four widths end
        // at 0, hiding column 0 while its ID stays readable from the model.
        tabTaskList.getColumnModel().getColumn(0).setMinWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setMaxWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setPreferredWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setWidth(0);
        tabTaskList.getColumnModel().getColumn(2).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(3).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(4).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.setRowHeight(20);
        panView.setText();
        revalidate();
        repaint();

    }

    /**
     * Places the title NORTH, the table's scroll pane CENTER and the detail view SOUTH, with the
     * view hidden until a click or a tree selection shows it. The root node gets the same label
     * string that NaviTreeSelectionListener later compares against, which is how a tree selection
     * is matched to this panel.
     */
    private void jbInit() throws AgentException
    {
        rootNode = new DefaultMutableTreeNode(parent.getProperty(
                "configTaskListString"));
        treeListener = new NaviTreeSelectionListener();

        panTitle = new PanelTitle(parent, parent.getProperty(
                "configTaskListString"));
        this.setLayout(bdlayThis);
        bdlayThis.setHgap(0);
        panContent.setLayout(bdlayContent);
        panContent.setVerifyInputWhenFocusTarget(true);
        bdlayContent.setHgap(0);
        bdlayContent.setVgap(0);
        scpanTaskList.addMouseListener(new
                                       TaskScheduleListPanel_scpanTaskList_mouseAdapter(this));
        panContent.add(scpanTaskList, java.awt.BorderLayout.CENTER);
        panContent.add(panTitle, java.awt.BorderLayout.NORTH);
        // The view receives this panel as a back reference along with the main frame.
        panView = new TaskScheduleView(parent, this);
        panView.setVisible(false);
        panContent.add(panView, java.awt.BorderLayout.SOUTH);
        this.add(panContent, java.awt.BorderLayout.CENTER);


        // The table uses the device's task model itself, so no copy of the tasks is kept here;
        // isCellEditable returns false for every cell, so nothing can be edited in place.
        tabTaskList = new JTable(parent.getCurrentDevice().tmodTaskList)
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        // With single selection, getSelectedRow names the one row whose task ID the view and the
        // delete action use.
        tabTaskList.setSelectionMode(javax.swing.ListSelectionModel.
                                     SINGLE_SELECTION);

        tabTaskList.getColumnModel().getColumn(0).setMinWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setMaxWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setPreferredWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setWidth(0);
        tabTaskList.getColumnModel().getColumn(2).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(3).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(4).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.setRowHeight(20);
        tabHead = tabTaskList.getTableHeader();
        // Fixed column order keeps view column numbers equal to model column numbers, which the
        // renderer's switch on 2, 3 and 4 relies on, since JTable passes it view column indices.
        tabHead.setReorderingAllowed(false);

        tabHead.setBackground(MainFrame.tableHeaderBackground);
        tabHead.setForeground(MainFrame.tableHeaderForeground);
        tabTaskList.setSelectionBackground(MainFrame.selectedBackground);
        tabTaskList.setSelectionForeground(MainFrame.selectedForeground);
        tabTaskList.setBackground(MainFrame.tableRowBackground);
        tabTaskList.setForeground(MainFrame.tableRowForeground);

        // The viewport background fills the area below the last row, so it is set apart from the
        // table's own row background.
        scpanTaskList.getViewport().add(tabTaskList, null);
        scpanTaskList.getViewport().setBackground(MainFrame.mainBackground);

        tabTaskList.addMouseListener(new
                                     TaskScheduleListPanel_tabTaskList_mouseAdapter(this));

        listener = new SelectionListener(tabTaskList);

        revalidate();
        repaint();

    }

    /**
     * getCurrentDevice is read on each call, so the table follows whichever device is current when
     * refresh runs.
     */
    public void refresh()
    {

        // setModel rebuilds the columns from the model when auto-creation is on (the JTable
        // default), dropping the zero widths and renderers, which is why the column setup is
        // repeated right after it.
        tabTaskList.setModel(parent.getCurrentDevice().tmodTaskList);
        parent.getCurrentDevice().tmodTaskList.fireTableDataChanged();
        tabTaskList.getColumnModel().getColumn(0).setMinWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setMaxWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setPreferredWidth(0);
        tabTaskList.getColumnModel().getColumn(0).setWidth(0);
        tabTaskList.getColumnModel().getColumn(2).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(3).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.getColumnModel().getColumn(4).setCellRenderer(new
                TaskTableCellRender());
        tabTaskList.setRowHeight(20);


        parent.getCurrentDevice().tmodTaskList.fireTableDataChanged();
        panView.refresh();
        revalidate();
        repaint();
        // With tasks present, row 0 is selected and the view shows the task whose ID is in row 0,
        // column 0; otherwise the view gets -1. The selection is then cleared, so after a refresh
        // the view shows the first task while no row is highlighted.
        if (parent.getCurrentDevice().tasks.size() > 0 ||
            tabTaskList.getRowCount() > 0)
        {
            tabTaskList.changeSelection(0, 0, false, false);
            ( (TaskScheduleView) panView).show(( (Integer) parent.getCurrentDevice().tmodTaskList.getValueAt(0, 0)).intValue());

        }
        else
        {
            ( (TaskScheduleView) panView).show( -1);

        }
        tabTaskList.clearSelection();
        revalidate();
        repaint();

    }

    /**
     * Node standing for this panel in the navigation tree; its label is the one
     * NaviTreeSelectionListener matches.
     */
    public DefaultMutableTreeNode getRootNode()
    {
        return this.rootNode;
    }

    /**
     * Returns the single listener instance created in jbInit.
     */
    public TreeSelectionListener getTreeSelectionListener()
    {
        return this.treeListener;
    }

    /**
     * Handles clicks, selection changes, deletion and setListSelectRow; a null event means the
     * current selection is used and no popup appears. It rebuilds the main frame's shared command
     * menu each time, adding "new schedule" and, with a row selected, "delete schedule", then
     * shows the selected task. With an empty table nothing is added, so mnuCmd stays hidden and
     * empty and the detail view is left as it was.
     */
    void tabTaskList_mouseClicked(MouseEvent e)
    {
        int temp = tabTaskList.getSelectedRow();
        int i = temp;
        // With no event, the selected row is used.
        if (e != null)
        {
            // rowAtPoint returns -1 for a point below the last row, and that -1 is what
            // changeSelection receives next.
            i = tabTaskList.rowAtPoint(new Point(e.getX(), e.getY()));
        }

        tabTaskList.changeSelection(i, 0, false, false);
        // The same menu object is reused, so it is hidden and emptied first to keep entries from
        // earlier clicks from piling up.
        parent.mnuCmd.setVisible(false);
        parent.mnuCmd.removeAll();
        // A new popup is built on every call, so its items always match the current selection.
        JPopupMenu pTaskChooseMenu = new JPopupMenu();

        if (tabTaskList.getRowCount() > 0)
        {
            JMenuItem mnuNewSchedule = new JMenuItem(parent.getProperty(
                    "ScheduleList_newSchedule"));
            mnuNewSchedule.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    TaskScheduleListPanel.this.addSchedule_ActionPerformed();

                }
            });
            parent.mnuCmd.add(mnuNewSchedule);

            if (tabTaskList.getSelectedRow() >= 0)
            {
                JMenuItem mnuDeleteSchedule = new JMenuItem(parent.getProperty(
                        "ScheduleList_deleteSchedule"));
                mnuDeleteSchedule.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        TaskScheduleListPanel.this.deleteSchedule_ActionPerformed();
                    }
                });
                parent.mnuCmd.add(mnuDeleteSchedule);
            }
            // Button 3 is checked as well because isPopupTrigger is platform dependent and can be
            // false on the click event for a right button.
            if (e != null && (e.isPopupTrigger() || e.getButton() == 3))
            //on right mouse click,show the menu
            {
                JMenuItem popNewSchedule = new JMenuItem(parent.
                        getProperty(
                                "ScheduleList_newSchedule"));
                popNewSchedule.addActionListener(new
                        ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        TaskScheduleListPanel.this.addSchedule_ActionPerformed();

                    }
                });
                pTaskChooseMenu.add(popNewSchedule);

                if (tabTaskList.getSelectedRow() >= 0)
                {
                    JMenuItem popDeleteSchedule =
                            new JMenuItem(parent.getProperty(
                                    "ScheduleList_deleteSchedule"));
                    popDeleteSchedule.addActionListener(new
                            ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            TaskScheduleListPanel.this.deleteSchedule_ActionPerformed();

                        }
                    });
                    pTaskChooseMenu.add(popDeleteSchedule);

                }

                pTaskChooseMenu.
                        show(e.getComponent(), e.getX(), e.getY());
            }

            // Column 0 of the model is the task ID, not the row index; the view is shown by ID.
            // A click below the rows with no row selected leaves the view as it is.
            if (tabTaskList.getSelectedRow() >= 0)
            {
                int tmp = ( (Integer) parent.getCurrentDevice().
                           tmodTaskList.getValueAt(tabTaskList.getSelectedRow(), 0)).
                        intValue();
                // Shrinking the list's preferred height to 120 pixels leaves room for the detail
                // view in the SOUTH slot once it becomes visible.
                this.scpanTaskList.setPreferredSize(new Dimension(100, 120));
                ( (TaskScheduleView) panView).show(tmp);
            }
            ( (TaskScheduleView) panView).setVisible(true);
            parent.mnuCmd.setVisible(true);
        }
        revalidate();
        repaint();
    }

    /**
     * Prepares the detail view for a new schedule by passing -1 instead of a task ID, the value
     * also used when there are no tasks, and shows it with the list shrunk as on a row click; the
     * row selection is left unchanged.
     */
    void addSchedule_ActionPerformed()
    {
        this.scpanTaskList.setPreferredSize(new Dimension(100, 120));
        ( (TaskScheduleView) panView).show(-1);
        ( (TaskScheduleView) panView).setVisible(true);
        revalidate();
        repaint();
    }

    /**
     * Expects a selected row; both menus add the delete entry only when one exists. The task is
     * looked up by the ID in column 0, not by row number, and delMe(true) is called on it. If the
     * model then holds rows for IDs 4, 7 and 9, the view first shows task 4, then
     * setListSelectRow(2) reruns the click handler, which shows task 9. With no tasks left the
     * view gets -1 and the handler empties the menus.
     */
    void deleteSchedule_ActionPerformed()
    {
        int TaskID;
        int TaskIndex = tabTaskList.getSelectedRow();
        TaskID = ( (Integer) parent.getCurrentDevice().
                  tmodTaskList.getValueAt(TaskIndex, 0)).intValue();
        parent.getCurrentDevice().getScheduledTask(TaskID).
                delMe(true);

        if (parent.getCurrentDevice().tasks.size() > 0)
        {
            ( (TaskScheduleView) panView).show(( (Integer) parent.getCurrentDevice().tmodTaskList.getValueAt(0, 0)).intValue());
            this.setListSelectRow(tabTaskList.getRowCount() - 1);
        }
        else
        {
            ( (TaskScheduleView) panView).show( -1);
            tabTaskList_mouseClicked(null);
        }
    }

    /**
     * Clicks on the scroll pane, including its empty area below the rows, go through the same
     * handler as clicks on the table.
     */
    void scpanTaskList_mouseClicked(MouseEvent e)
    {
        tabTaskList_mouseClicked( (MouseEvent) e);
    }

    /**
     * Selects the given row and reruns the click handler with a null event, so the menus and
     * detail view follow without a popup.
     */
    public void setListSelectRow(int Index)
    {
        this.tabTaskList.changeSelection(Index, 0, false, false);
        tabTaskList_mouseClicked(null);
    }

    /**
     * Routes row-selection changes on the given table into tabTaskList_mouseClicked(null).
     */
    public class SelectionListener implements ListSelectionListener
    {
        JTable table;

        // It is necessary to keep the table since it is not possible
        // to determine the table from the event's source
        SelectionListener(JTable table)
        {
            this.table = table;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            // If cell selection is enabled, both row and column change events are fired
            if (e.getSource() == table.getSelectionModel()
                && table.getRowSelectionAllowed())
            {
                // Row selection changed
                tabTaskList_mouseClicked(null);
            }
        }
    }

    //改变Task任务表格内容显示的描述style
    class TaskTableCellRender
            extends DefaultTableCellRenderer
    {

        /**
         * Calls super first so colours, selection state and default text are set, then overrides
         * by column: column 2 holds a String, column 3 a start time in seconds since the epoch,
         * column 4 a repeat interval in seconds; other columns show value.toString() as both text
         * and tooltip.
         */
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected,
                                                hasFocus, row, column);

            // Any exception, such as a null value or a value of another type failing its cast,
            // ends in the empty catch, leaving the text the base renderer set.
            try //for avoid exception possibility
            {
                switch (column)
                {
                case 2:
                    setHorizontalAlignment(LEFT);

                    String taskMod = (String) value;
                    // Only "MediaScan" gets an icon here; other strings keep the base renderer's
                    // text.
                    if (taskMod.equals("MediaScan"))
                    {
                        this.setIcon(parent.getImageIcon("maintainPhyDriveIcon"));
                        this.setText(taskMod);
                    }

                    break;
                case 3:
                    // Seconds are scaled to milliseconds; e.g. 86400 becomes 86400000 ms, which
                    // formats as "1970 Jan 02 00:00" in UTC, though the JVM's default time zone
                    // and locale are used.
                    Date time = new Date( ( (Long) value).longValue() * 1000);
                    SimpleDateFormat sdft = new SimpleDateFormat(
                            "yyyy MMM dd HH:mm");
                    String strTime = sdft.format(time);
                    this.setText(strTime);
                    break;
                case 4:
                    // The interval is shown in the largest unit among weeks, days, hours and
                    // minutes that divides it exactly, otherwise in seconds, with the singular
                    // label only for exactly one unit. E.g. 172800 is not a multiple of 604800 but
                    // is of 86400, giving "2 Days"; 5400 leaves 1800 over an hour and shows as 90
                    // Mins; 90 shows as 90 Secs.
                    int intval = ( (Integer) value).intValue();
                    // Zero means the task runs once, shown with the ExeOnce label instead of an
                    // interval.
                    if (intval == 0)
                    {
                        this.setText(parent.getProperty("ExeOnce"));
                    }
                    else
                    {
                        // A week is 24 * 3600 * 7 = 604800 seconds; testing the largest unit first
                        // makes 1209600 read as 2 weeks, not 14 days.
                        if (intval % (24 * 3600 * 7) == 0) //one week
                        {
                            if (intval == (24 * 3600 * 7))
                            {
                                this.setText("1 " + parent.getProperty("Week"));
                            }
                            else
                            {
                                this.setText( (intval / (24 * 3600 * 7)) +
                                              " " + parent.getProperty("Weeks"));
                            }
                        }
                        else if (intval % (24 * 3600) == 0) // one day
                        {
                            if (intval == (24 * 3600))
                            {
                                this.setText("1 " + parent.getProperty("Day"));
                            }
                            else
                            {
                                this.setText( (intval / (24 * 3600)) + " " +
                                              parent.getProperty("Days"));
                            }
                        }
                        else if (intval % 3600 == 0) // one hour
                        {
                            if (intval == 3600)
                            {
                                this.setText("1 " + parent.getProperty("Hour"));
                            }
                            else
                            {
                                this.setText( (intval / 3600) + " " +
                                              parent.getProperty("Hours"));
                            }
                        }
                        else if (intval % 60 == 0) // one minute
                        {
                            if (intval == 60)
                            {
                                this.setText("1 " + parent.getProperty("Min"));
                            }
                            else
                            {
                                this.setText( (intval / 60) + " " +
                                              parent.getProperty("Mins"));
                            }
                        }
                        else if (intval == 1) //one second
                        {
                            // Only exactly 1 second uses the singular label; any other value
                            // reaching this point, such as 45, uses the plural one.
                            this.setText("1 " + parent.getProperty("Sec"));
                        }
                        else
                        {
                            this.setText(intval +
                                         " " + parent.getProperty("Secs"));
                        }
                    }
                    break;
                default:
                    this.setToolTipText(value.toString());
                    this.setText(value.toString());
                    break;
                }
            }
            catch (Exception ex)
            {
            }
            return this;
        }
    }

    /**
     * Reacts to navigation-tree selections; only a node whose user object equals the task-list
     * label, the label also given to rootNode, triggers a reload.
     */
    class NaviTreeSelectionListener
            implements TreeSelectionListener
    {

        public void valueChanged(TreeSelectionEvent e)
        {
            // The event source is cast to JTree, so this listener must be added to a JTree;
            // getLastSelectedPathComponent returns null when the selection is cleared, which the
            // next check skips.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) (((JTree)
                    e.getSource()).getLastSelectedPathComponent());
            if (node != null)
            {

                // Compared with equals against a freshly fetched label, which setText also writes
                // into rootNode, so the root node still matches after relabelling.
                if (node.getUserObject().equals(parent.getProperty(
                        "configTaskListString")))
                {

                    // Wait cursor and loading dialog are set up before the worker starts; the
                    // worker's finally block undoes both.
                    parent.setCursorStartWait();
                    parent.m_loadingDlg.setModal(true);
                    parent.m_loadingDlg.setMyIcon(parent.getImageIcon(
                            "loadingGif"));
                    new SwingWorker()
                    {
                        public Object construct()
                        {
                            try
                            {
                                // Refreshes the table, then swaps the main frame's action view so
                                // it holds this panel in place of its previous content; a failure
                                // is only logged.
                                TaskScheduleListPanel.this.refresh();
                                parent.actionViewPane.getViewport().removeAll();
                                parent.actionViewPane.getViewport().add(
                                        TaskScheduleListPanel.this);

                            }
                            catch (Exception ex)
                            {
                                Tool.printDebugMsg(ex);
                            }
                            finally
                            {
                                // Runs whether or not the refresh threw, so the dialog and wait
                                // cursor never stay up after an exception.
                                parent.m_loadingDlg.setVisible(false);
                                parent.setCursorStopWait();
                            }
                            // The worker returns itself; that value is not read in this code.
                            return this;
                        }
                    }.start();
                    // The dialog stays modeless, and the worker's hide runs on the event thread after
                    // this show; the selection below does not wait for the refresh.
                    parent.m_loadingDlg.setVisible(true);

                    // Selects the first task's row and shows its ID, or shows -1 with no tasks,
                    // then reveals the view with the list shrunk as on a row click.
                    if (parent.getCurrentDevice().tasks.size() > 0)
                    {
                        ( (TaskScheduleView) panView).show(( (Integer) parent.getCurrentDevice().tmodTaskList.getValueAt(0, 0)).intValue());
                        tabTaskList.changeSelection(0, 0, false, false);
                    }
                    else
                    {
                        ( (TaskScheduleView) panView).show( -1);
                    }
                    scpanTaskList.setPreferredSize(new Dimension(100, 120));
                    ( (TaskScheduleView) panView).setVisible(true);
                }

            }
        }
    }

}
