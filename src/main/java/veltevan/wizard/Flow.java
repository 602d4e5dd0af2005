package veltevan.wizard;

/**
 * <p>
 * Description: The entity of a flow that consists of IWizardPage
 * </p>
 */
class Flow {

    /** Current page */
    private int curIdx = 0;

    /** Array of IWizardPage */
    private IWizardPage[] pages = null;

    /** The size of a flow. */
    private int size = 0;

    /** String of the title for each page. */
    private String[] titles = null;

    /**
     * size comes from pages; titles needs at least as many entries, or title() fails. The flow
     * starts on page 0.
     */
    public Flow(IWizardPage[] pages, String[] titles) {
        this.size = pages.length;
        this.pages = pages;
        this.titles = titles;
    }

    public IWizardPage currentPage() {
        return pages[curIdx];
    }

    public IWizardPage nextPage() {
        // At the last page this returns null and the current page stays where it is.
        return (curIdx + 1 < size)? (pages[++curIdx]) : null;
    }

    public IWizardPage page(int idx) {
        // A valid index also becomes the current page. An out-of-range index returns null without
        // moving.
        return (idx >= 0 && idx < size) ? pages[curIdx = idx] : null;
    }

    public IWizardPage prevPage() {
        return (curIdx - 1 >= 0)? (pages[--curIdx]) : null;
    }

    public int size() {
        return size;
    }

    public State state() {
        // FINAL is tested first, so a one-page flow reports FINAL, never START.
        if (curIdx == size - 1) {
            return State.FINAL;
        } else if (curIdx == 0) {
            return State.START;
        } else {
            return State.HALFWAY;
        }
    }

    public String title() {
        return this.titles[curIdx];
    }
}
