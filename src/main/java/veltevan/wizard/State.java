package veltevan.wizard;

/**
 * <p>
 * Description: The definition of the current state of a flow
 * </p>
 */
enum State {
    /**
     * Flow.state prefers FINAL over START, so a single-page flow ends up FINAL.
     */
    FINAL,
    HALFWAY,
    START;
}
