/*
 * Declares what a copy-pair pane must offer: its mirror-pair table and a createPreviousJob action.
 */
package veltevan.snapshot;

import veltevan.LookAndFeel.JTable;

public interface VCVMPane {

    public JTable getJTableMirrorPair();
    public void createPreviousJob();
}
