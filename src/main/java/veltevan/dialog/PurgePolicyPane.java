/*
 * Modal dialog that edits the purge rule of a BAS, kept in the first entry of the BAS's backup
 * schedule list, either as a time span in hours, days or weeks or as a count. show loads the
 * stored rule into the type combo, period combo and text field, turning seconds into the largest
 * whole unit. setReadWrite snapshots those fields so OK can skip input that did not change. OK
 * requires a policy code 4 entry in the device's space threshold for the owning SAS, validates the
 * value, converts it to seconds or count plus one, replaces the BAS's schedules with one
 * prune-only schedule and sends it unless a BAT operation is running.
 */
package veltevan.dialog;

import autoraidclass.Device;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import veltevan.MainFrame;
import veltevan.SetTextCall;

import tool.Tool;

/**
 * setText, the SetTextCall method, refills the localized entries of the purge type combo.
 */
public class PurgePolicyPane extends JDialog implements SetTextCall {

    MainFrame parent;
    JPanel BasePane = new JPanel();

    /**
     * Holds the BAS passed to show; the OK handler casts it back to BAS.
     */
    Object target;
    JLabel lab_pruneUnit = new JLabel();
    JComboBox cbx_purgeType = new JComboBox(); //dropdownlist inTime/inBATcount
    JComboBox cbxPeriod = new JComboBox();
    JTextField txt_purgeValue = new JTextField();
    JPanel jPanelValue = new JPanel();
    JToolBar BtnPane = new JToolBar();
    JButton BtnOK = new JButton();
    JButton BtnCancel = new JButton();

    /**
     * Snapshot taken by setReadWrite and compared by OK; until then tmpTypeIdx is -1, which
     * matches neither type, so the unchanged check never returns early.
     */
    int tmpTypeIdx = -1; //save the update state
    int tmpPriIdx = -1;
    String tmpPurgeValue = "";
    /**
     * Period combo index (0 Hour, 1 Day, 2 Week) at snapshot time.
     */
    int tmpPurgePeruid = -1;

    int type;

    public PurgePolicyPane( String title, MainFrame parent ) {
        // The third argument makes the dialog modal, so setVisible(true) in show blocks until
        // dispose is called.
        super( parent.desk, title, true );
        this.parent = parent;
        // Failures while building the UI are logged and printed rather than thrown, so the
        // constructor still returns a dialog.
        try {
            jbInit();
            setText();
        } catch ( Exception e ) {
            Tool.printDebugMsg( e );
            e.printStackTrace();
        }
    }

    public int getProductLevel() {
        // Reads the "DataServicesSupportLevel" entry of EI object map 24 on the current device;
        // unboxing throws if the entry is missing.
        return ( Integer )( parent.getCurrentDevice().realDevice.dataManager.getEIObjectsInMap( 24 ).get( "DataServicesSupportLevel" ) );
    }

    public void show( BAS target ) {
        // Defaults reset before loading: time type, empty value and Week period.
        cbx_purgeType.setSelectedIndex( 0 );
        txt_purgeValue.setText( "" );
        cbxPeriod.setSelectedIndex( 2 );
        this.target = target;
        // With no schedule to load, only support level 2 may open the dialog with those defaults;
        // any other level gets a warning and the dialog is not shown.
        if (target.backups.size() == 0)
        {
            if(getProductLevel() != 2 )
            {
                JOptionPane.showMessageDialog(this.parent, this.parent.getProperty("configSnapshot_scheduleMsgNotSupportPolicy"), this.parent.getProperty("message_title_notification"),
                        JOptionPane.WARNING_MESSAGE );
                return;
            }
        }
        //For now, handle only on BackupSchedule [0]
        else {
            // Only the first schedule and its first purge type and threshold are read.
            BackupSchedule backup = (BackupSchedule)target.backups.get(0);
            int purgeVal = backup.purgeThres[0];
            if(backup.purgeType[0]==0)		// In seconds
            {
                // Worked example: 1209600 s gives 336 hours, a multiple of 24, so 14 days, a
                // multiple of 7, so 2 with Week selected; 90000 s gives 25 hours, shown as 25
                // Hour. Integer division drops any leftover seconds, so 5400 s shows as 1 Hour.
                int hour = purgeVal/3600;
                if((hour%24)==0) { purgeVal=hour/24; cbxPeriod.setSelectedIndex(1); if((purgeVal%7)==0) { purgeVal/=7; cbxPeriod.setSelectedIndex(2);} }
                else {purgeVal=hour; cbxPeriod.setSelectedIndex(0);}
                txt_purgeValue.setText( Integer.toString( purgeVal  ));
            }
            else		// In BAT count
            {
                // The count is stored one higher than shown, matching the idx + 1 written by OK; a
                // stored 6 displays as 5.
                txt_purgeValue.setText( Integer.toString( purgeVal -1 ));
            }
            // Setting the type fires the type combo's action listener, so the period combo's
            // visibility follows the loaded type.
            cbx_purgeType.setSelectedIndex( backup.purgeType[0] );
        }
        // Blocks here until OK or Cancel disposes the dialog.
        setVisible( true );
    }

    public void setText() {
        // Entry order matters: index 0 is the time type and index 1 the count type, as used by
        // show and OK. Clearing fires the listener with index -1, which it ignores.
        cbx_purgeType.removeAllItems();
        cbx_purgeType.addItem( parent.getProperty( "snapshotSchedule_inTime" ) );
        cbx_purgeType.addItem( parent.getProperty( "snapshotSchedule_inBATCount" ) );
    }

    private void jbInit() throws Exception {
        cbx_purgeType.setPreferredSize( new Dimension( 140, 26 ) );
        this.setContentPane( BasePane );
        BasePane.setLayout( new BorderLayout() );
        BtnPane.setLayout( new FlowLayout( FlowLayout.RIGHT, 15, 6 ) );
        BtnPane.setFloatable( false );
        jPanelValue.setLayout( new BorderLayout() );
        // Indices 0, 1, 2 drive the seconds conversion in show and OK; these labels are not
        // localized.
        cbxPeriod.addItem( "Hour" );
        cbxPeriod.addItem( "Day" );
        cbxPeriod.addItem( "Week" );
        // The period combo only applies to the time type and is hidden for the count type; the
        // value field stays visible for both.
        cbx_purgeType.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                int idx = cbx_purgeType.getSelectedIndex(); //0:inTime 1:inBatCount
                // -1 occurs while the combo is empty, for example during setText's removeAllItems.
                if ( idx < 0 )
                    return;
                if ( idx == 0 ) {
                    cbxPeriod.setVisible( true );
                    txt_purgeValue.setVisible( true );
                } else {
                    cbxPeriod.setVisible( false );
                    txt_purgeValue.setVisible( true );
                }
            }
        } );

        BtnOK.setBackground( MainFrame.buttonColor );
        BtnOK.setPreferredSize( new Dimension( 80, 22 ) );
        BtnCancel.setBackground( MainFrame.buttonColor );
        BtnCancel.setPreferredSize( new Dimension( 80, 22 ) );
        BtnOK.setText( parent.getProperty( "ButOk" ) );
        BtnOK.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                Device objDevice = parent.getCurrentDevice().realDevice;
                boolean ifAuto = false;
                // The owning SAS is the key for the space threshold lookup below.
                SAS objSAS = ((BAS)target).getOwnSAS();
                SpaceThresholdDes spaceThreashold_new = null;
                try {
                    // A failed lookup is only printed; a null result leaves ifAuto false, so the
                    // save is refused.
                    spaceThreashold_new = objDevice.getSpaceThreadHold(objSAS);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (spaceThreashold_new != null){
                    // Any entry with policy code 4 permits a purge setting; one match is enough.
                    for(int i = 0; i < spaceThreashold_new.levType.length; i++){
                        if(spaceThreashold_new.policyCode[i] == 4){
                            ifAuto = true;
                            break;
                        }
                    }
                }

                if(!ifAuto){
                    // Returning without dispose keeps the dialog open for another try.
                    JOptionPane.showMessageDialog( parent, parent.getProperty( "configSnapshot_scheduleMsgSetCantPurge" ), parent.getProperty( "snapshotSchedule_setFailed_message" ), JOptionPane.ERROR_MESSAGE );
                    return;
                }

                //nothing to do if the setting is unchanged
                int idx = 0;
                // Compares against the setReadWrite snapshot; the period index counts only for the
                // time type. A match returns with the dialog still open.
                if ( cbx_purgeType.getSelectedIndex() == 0 ) {
                    if ( tmpTypeIdx == 0 && tmpPurgePeruid == cbxPeriod.getSelectedIndex() && tmpPurgeValue.equals(txt_purgeValue.getText()) )
                        return;
                } else if ( cbx_purgeType.getSelectedIndex() == 1 ) {
                    if ( tmpTypeIdx == 1 && tmpPurgeValue.equals(txt_purgeValue.getText()) )
                        return;
                }
                try {
                    // Empty or non-numeric text fails here and shows the generic failure message.
                    idx = Integer.parseInt( txt_purgeValue.getText() );
                } catch ( Exception exc ) {
                    Tool.printDebugMsg( exc );
                    exc.printStackTrace();
                    JOptionPane.showMessageDialog( parent, parent.getProperty( "snapshotSchedule_setFailed_message" ), parent.getProperty( "message_title_error" ),
                            JOptionPane.ERROR_MESSAGE );
                    return;
                }
                // The device's maximum BAT count per BAS limits only the count type, checked
                // before the positive check.
                int ruleSmallThanMax = objDevice.getMaxBATPerBAS();
                if(idx > ruleSmallThanMax && cbx_purgeType.getSelectedIndex()==1){
                    JOptionPane.showMessageDialog( parent, parent.getProperty( "snapshotSchedule_ruleSmallThanMax" ) + ruleSmallThanMax, parent.getProperty( "message_title_error" ),
                            JOptionPane.ERROR_MESSAGE );
                    return;
                }
                if ( idx <= 0 ) { //valid: idx>0   invalid:idx<=0
                    JOptionPane.showMessageDialog( parent, parent.getProperty( "snapshotSchedule_setFailed_outOfRange_minusOne" ), parent.getProperty( "message_title_error" ),
                            JOptionPane.ERROR_MESSAGE );
                    return;
                } else {
                    if ( cbx_purgeType.getSelectedIndex() == 0 ) {  //inTime
                        // Each limit equals 7 weeks: 1176 hours, 49 days or 7 weeks.
                        if ( cbxPeriod.getSelectedIndex() == 0 && idx > 49 * 24 //Hour
                                || cbxPeriod.getSelectedIndex() == 1 && idx > 7 * 7 //Day
                                || cbxPeriod.getSelectedIndex() == 2 && idx > 7 //Week
                                ) {
                            JOptionPane.showMessageDialog( parent, parent.getProperty( "snapshotSchedule_setFailed_outOfRange_7weeks" ), parent.getProperty( "message_title_error" ),
                                    JOptionPane.ERROR_MESSAGE );
                            return;
                        } else {
                            if ( cbxPeriod.getSelectedIndex() == 0 ) { //hour
                                // Converts to seconds; 3 days becomes 259200. The largest allowed
                                // value, 7 weeks, is 4233600 s, well within int range.
                                idx = idx * 60 * 60;
                            } else if ( cbxPeriod.getSelectedIndex() == 1 ) { //day
                                idx = idx * 60 * 60 * 24;
                            } else if ( cbxPeriod.getSelectedIndex() == 2 ) { //week
                                idx = idx * 60 * 60 * 24 * 7;
                            }
                        }
                    }
                }
                // Set the new schedule first. Then send purge setting at once.
                ArrayList newSchedules = null;
                // A count is saved one higher than entered, so 5 is sent as 6, which show
                // reverses.
                BackupSchedule newSch = BackupSchedule.createEmpty();
                if ( cbx_purgeType.getSelectedIndex() == 0 ) {
                    newSch.setPruneOnly( idx, 0 );
                } else {
                    newSch.setPruneOnly( idx + 1, 1 );
                }
                newSchedules = new ArrayList();
                newSchedules.add( newSch );

                ((BAS)target).backups.clear();
                ((BAS)target).backups.addAll(newSchedules);
                // While a BAT operation is in progress nothing is sent, yet the dialog still
                // closes with the local change in place.
                if(((BAS)target).isBATOpInProgress()){
                    //do nothing
                }else{
                    try{
                        objDevice.setBackupSchedule((BAS)target);
                    }catch(Exception e2){
                        Tool.printDebugMsg( e2 );
                        e2.printStackTrace();
                        JOptionPane.showMessageDialog( parent, parent.getProperty( "snapshotSchedule_setFailed_message" ), parent.getProperty( "message_title_error" ), JOptionPane.ERROR_MESSAGE );
                        // After a failed send, polls once a second for as long as the BAS's
                        // schedule list is empty.
                        while(((BAS)target).backups.size() == 0){
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                Tool.printDebugMsg( "Schedule ",e1);
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                // Disposing ends the modal wait in show.
                dispose();
            }
        } );
        BtnCancel.setText( parent.getProperty( "ButCancel" ) );
        BtnCancel.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Closes without touching the BAS.
                dispose();
            }
        } );
        // The period combo sits to the right of the value field and is hidden for the count type.
        jPanelValue.add( cbxPeriod, BorderLayout.EAST );
        jPanelValue.add( txt_purgeValue, BorderLayout.CENTER );
        BtnPane.add( BtnOK );
        BtnPane.add( BtnCancel );
        jPanelValue.setBackground( MainFrame.mainBackground );
        BasePane.setBackground( MainFrame.mainBackground );
        BasePane.add( BtnPane, BorderLayout.SOUTH );
        BasePane.add( getJPanelTop(), BorderLayout.CENTER );
        this.setResizable( false );
        this.setLocationRelativeTo( null );
        pack();
    }

    /**
     * Disables the three editors only; the OK and Cancel buttons stay active.
     */
    public void setReadOnly() {
        cbx_purgeType.setEnabled( false );
        txt_purgeValue.setEnabled( false );
        cbxPeriod.setEnabled( false );
    }

    /**
     * Re-enables the editors and snapshots their current values, so it needs the loaded values
     * already in the fields for OK's unchanged check to work.
     */
    public void setReadWrite() {
        cbx_purgeType.setEnabled( true );
        txt_purgeValue.setEnabled( true );
        cbxPeriod.setEnabled( true );
        tmpTypeIdx = cbx_purgeType.getSelectedIndex(); //0:inTime 1:inBatCount
        tmpPurgeValue = txt_purgeValue.getText();
        tmpPurgePeruid = cbxPeriod.getSelectedIndex();
    }

    private JPanel jPanelTop = null;
    private JLabel jLabelType = null;
    private JLabel jLabelValue = null;

    /**
     * Built once and cached. Type and value labels go in column 0, rows 0 and 1; the type combo
     * and the value panel go in column 1 of the same rows.
     */
    private JPanel getJPanelTop() {
        if ( jPanelTop == null ) {
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.weightx = 0.0;
            gridBagConstraints8.anchor = GridBagConstraints.NORTH;
            gridBagConstraints8.fill = GridBagConstraints.NONE;
            gridBagConstraints8.insets = new Insets( 0, 15, 0, 10 );
            gridBagConstraints8.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints8.gridy = 1;
            GridBagConstraints gridBagConstraintsPri = new GridBagConstraints();
            gridBagConstraintsPri.gridx = 0;
            gridBagConstraintsPri.weightx = 1.0;
            gridBagConstraintsPri.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsPri.insets = new Insets( 0, 15, 0, 10 );
            gridBagConstraintsPri.gridy = 0;
            jLabelValue = new JLabel();
            jLabelType = new JLabel();
            jLabelType.setText( parent.getProperty(
                    "snapshotSchedule_purgeThresholdType" ) + " :" );
            jLabelValue.setText( parent.getProperty(
                    "snapshotSchedule_purgeThresholdValue" ) + " :" );
            // The anchor, fill, insets and weight passed to the constructor are overridden just
            // below; the grid cell (1, 1) is kept.
            GridBagConstraints gridBagConstraintsValue = new GridBagConstraints(
                    1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 15, 15 ),
                    0, 0 );
            gridBagConstraintsValue.anchor = GridBagConstraints.CENTER;
            gridBagConstraintsValue.fill = GridBagConstraints.BOTH;
            gridBagConstraintsValue.insets = new Insets( 0, 0, 15, 15 );
            gridBagConstraintsValue.weightx = 1.0;
            GridBagConstraints gridBagConstraintsChild = new GridBagConstraints(
                    1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ),
                    0, 0 );
            gridBagConstraintsChild.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraintsChild.gridy = GridBagConstraints.RELATIVE;
            jPanelTop = new JPanel();
            jPanelTop.setLayout( new GridBagLayout() );
            GridBagConstraints gridBagConstraintsCheckBox = new GridBagConstraints(
                    1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ),
                    0, 0 );
            gridBagConstraintsCheckBox.gridx = 0;
            gridBagConstraintsCheckBox.anchor = GridBagConstraints.CENTER;
            gridBagConstraintsCheckBox.insets = new Insets( 15, 15, 10, 10 );
            gridBagConstraintsCheckBox.weightx = 1.0;
            gridBagConstraintsCheckBox.gridy = 0;
            GridBagConstraints gridBagConstraintsThreasholdCBX = new GridBagConstraints(
                    1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 15, 15 ),
                    0, 0 );
            gridBagConstraintsThreasholdCBX.gridx = 1;
            gridBagConstraintsThreasholdCBX.anchor = GridBagConstraints.CENTER;
            gridBagConstraintsThreasholdCBX.insets = new Insets( 15, 0, 10, 15 );
            gridBagConstraintsThreasholdCBX.weightx = 1.0;
            gridBagConstraintsThreasholdCBX.gridheight = 1;
            gridBagConstraintsThreasholdCBX.gridwidth = 1;
            gridBagConstraintsThreasholdCBX.gridy = 0;
            GridBagConstraints gridBagConstraintsThreasholdTextField = new GridBagConstraints(
                    1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ),
                    0, 0 );
            gridBagConstraintsThreasholdTextField.gridx = 0;
            gridBagConstraintsThreasholdTextField.anchor = GridBagConstraints.CENTER;
            gridBagConstraintsThreasholdTextField.insets = new Insets( 15, 0, 10,
                    10 );
            gridBagConstraintsThreasholdTextField.weightx = 1.0;
            gridBagConstraintsThreasholdTextField.gridy = 1;
            jPanelTop.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
            jPanelTop.setBackground( MainFrame.mainBackground );
            jPanelTop.add( cbx_purgeType, gridBagConstraintsThreasholdCBX );
            jPanelTop.add( jPanelValue, gridBagConstraintsValue );
            jPanelTop.add( jLabelType, gridBagConstraintsPri );
            jPanelTop.add( jLabelValue, gridBagConstraints8 );
        }
        return jPanelTop;
    }
}
