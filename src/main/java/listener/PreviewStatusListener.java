package listener;

/**
 * Handed to PreviewDialogFragment.showWithListener, for a preview opened without a source view.
 */
public interface PreviewStatusListener {
}
