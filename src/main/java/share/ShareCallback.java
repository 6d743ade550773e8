package share;

/**
 * What the chat share panel asks of its page: select all messages or none, the page title for the
 * shared card, and the outcome of a share.
 */
public interface ShareCallback {
    void onSelectAll(boolean isChecked);

    void onShareResult(String type, String shareResult);

    default String title() {
        return "";
    }
}
