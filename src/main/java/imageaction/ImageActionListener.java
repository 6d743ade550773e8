package imageaction;

/**
 * What the big image preview reports back to the page that opened it; every action does nothing
 * unless the page overrides it.
 */
public interface ImageActionListener {
    default void onBuyVipClick() {
    }

    default void onClickAIEdit(String imageUrl) {
    }

    default void onClickGenerateVideo(String videoUrl, String coverUrl) {
    }

    default void onDismiss() {
    }

    default void onRecreateClick(String prompt) {
    }

    default void onShareClick(String imageUrl) {
    }
}
