package veltevan.wizard;

/**
 * <p>
 * Description: The interface of each wizard settings
 * </p>
 */
public interface IWizardSetting {

    /**
     * Puts every value of the setting back to its initial state.
     */
    public void restoreDefault();
}
