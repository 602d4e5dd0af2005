package veltevan.wizard;

/**
 * <p>
 * Description: The interface for each page
 * </p>
 */
public interface IWizardPage {
    /**
     * Check if the condition can be processed to the next page
     * 
     * @return if the condition is satisfied or not
     */
    public boolean checkCondition();

    /**
     * Returns the wizard setting this page works with.
     */
    public IWizardSetting getSetting();

    /**
     * @param wzrd
     *            set current wizard setting for setting the parameter for
     *            IWizardPage
     */
    public void initPage(IWizardSetting wzrd);
}
