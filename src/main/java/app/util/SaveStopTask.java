/*
 * Posted by VideoSaveCallback once the media scanner finishes on Android versions below 10: calls
 * the listener's onStop when one is set and shows the save-succeeded toast.
 */
package app.util;

public class SaveStopTask implements Runnable {
    public final VideoSaveCallback saveCallback;
    public final DownloadUtil.ProgressListener listener;

    public SaveStopTask(final VideoSaveCallback saveCallback, final DownloadUtil.ProgressListener listener) {
        super();
        this.saveCallback = saveCallback;
        this.listener = listener;
    }

    public void run() {
        if (listener != null) {
            listener.onStop();
        }
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "保存成功！");
    }
}
