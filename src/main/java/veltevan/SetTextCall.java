package veltevan;

/**
 * Implemented by panes, dialogs and the device model whose texts come from the UI strings. setText
 * is called again when the texts have to be reloaded.
 */
public interface SetTextCall {
	public void setText();
}
