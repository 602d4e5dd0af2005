/*
 * Holds the choices made in the virtual LV wizard: name, profile, RAID level, disk and LD counts,
 * pool size and the chosen drives. restoreDefault puts every field back to its initial value. The
 * nested RAIDLevel enum supplies, for each level, the numbers used to compute usable capacity and
 * to check whether a drive count fits that level.
 */
package veltevan.wizard;

import java.util.ArrayList;

import veltevan.DummyDrive;

/**
 * <p>
 * Description: Configuration settings for the virtual LV wizard
 * </p>
 */
public class VirtualLVWizardSetting implements IWizardSetting {

    String vLVName = "";

    RAIDCharacteristic raidType = RAIDCharacteristic.CUSTOM;

    RAIDLevel raidLevel = RAIDLevel.NON_RAID;

    int diskCount = 1;

    int ldCount = 1;

    long poolSize = 0;

    ArrayList<DummyDrive> disks = new ArrayList<DummyDrive>();

    public VirtualLVWizardSetting() {
    }

    public void restoreDefault() {
        this.vLVName = "";
        this.raidType = RAIDCharacteristic.CUSTOM;
        this.raidLevel = RAIDLevel.NON_RAID;
        this.diskCount = 1;
        this.ldCount = 1;
        this.poolSize = 0;
        // The list is cleared in place rather than replaced, so anyone holding a reference to it
        // also sees it empty.
        this.disks.clear();
    }

    /**
     * The definition of the wizard profiles
     */

    public enum RAIDCharacteristic {
        /**
         * Each profile carries only a key string, which getLangKey returns.
         */
        CUSTOM("installationWizard_profile_custom"),
        PERFORMANCE("installationWizard_profile_Performance"),
        CAPACTITY("installationWizard_profile_Capcity"),
        FAULT_TOLERANT("installationWizard_profile_faultTolerance");

        private String langKey;

        private RAIDCharacteristic(String langKey) {
            this.langKey = langKey;
        }

        public String getLangKey() {
            return langKey;
        }
    }

    /**
     * The definition of raid levels
     */
    public enum RAIDLevel {
        /**
         * Arguments are, in order: key, minimum disks, disks subtracted for parity or spare,
         * mirror divisor, spare count, and eiValue.
         */
        NON_RAID("configCreateLdPanel_RaidLevel_NonRaid", 1, 0, 1, 0, 1),
        RAID0("configCreateLdPanel_RaidLevel_Raid0", 2, 0, 1, 0, 2),
        RAID1("configCreateLdPanel_RaidLevel_Raid1", 2, 0, 2, 0, 3),
        RAID3("configCreateLdPanel_RaidLevel_Raid3", 3, 1, 1, 0, 4),
        RAID5("configCreateLdPanel_RaidLevel_Raid5", 3, 1, 1, 0, 6),
        RAID6("configCreateLdPanel_RaidLevel_Raid6", 4, 2, 1, 0, 7),
        RAID1_SPARE("configCreateLdPanel_RaidLevel_Raid1Spare", 3, 1, 2, 1, 3),
        RAID3_SPARE("configCreateLdPanel_RaidLevel_Raid3Spare", 4, 2, 1, 1, 4),
        RAID5_SPARE("configCreateLdPanel_RaidLevel_Raid5Spare", 4, 2, 1, 1, 6),
        RAID6_SPARE("configCreateLdPanel_RaidLevel_Raid6Spare", 5, 3, 1, 1, 7);

        private String langKey;

        private int minimumDiskCountRequirement;

        private int diskSizeMinusForParitySpare;

        private int diskSizeDivideForMirror;

        private int spareCount;

        private int eiValue;

        private RAIDLevel(String langKey, int minimumDiskCountRequirement,
                int diskSizeMinusForParitySpare, int diskSizeDivideForMirror,
                int spareCount, int eiValue) {
            this.langKey = langKey;
            this.minimumDiskCountRequirement = minimumDiskCountRequirement;
            this.diskSizeMinusForParitySpare = diskSizeMinusForParitySpare;
            this.diskSizeDivideForMirror = diskSizeDivideForMirror;
            this.spareCount = spareCount;
            this.eiValue = eiValue;
        }

        public String getLangKey() {
            return langKey;
        }

        // usable size after removing parity/spare disks and dividing for mirroring
        public long getSize(int diskCount, long diskSize) {
            // RAID5 with 4 disks of 1000 gives (4-1)*1000/1 = 3000, and RAID1_SPARE with 3 disks
            // of 500 gives (3-1)*500/2 = 500. For every level the minimum disk count is greater
            // than the subtracted count, so any count that passes isValidDriveNumber yields a
            // positive size.
            return (diskCount - diskSizeMinusForParitySpare) * diskSize
                    / diskSizeDivideForMirror;
        }
        
        public int getEIValue() {
            return eiValue;
        }
        
        public int getSpareCount() {
            return spareCount;
        }

        public boolean isValidDriveNumber(int number) {
            // With spares removed, the remaining drives must split evenly into mirror sets. RAID1
            // rejects 3 drives (3 % 2 = 1) but accepts 4. RAID1_SPARE accepts 3 drives ((3-1) % 2
            // = 0). Levels with a divisor of 1 always pass this test.
            if ((number - spareCount) % diskSizeDivideForMirror != 0) {
                return false;
            }
            // A drive count that passes the mirror test is still rejected if it falls below the
            // level's minimum.
            if (number < minimumDiskCountRequirement) {
                return false;
            }
            return true;
        }
    }
}
