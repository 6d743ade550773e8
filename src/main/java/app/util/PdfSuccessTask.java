/*
 * Run through MainHandler after savePdf returns: passes the saved uri with the pdfId to the
 * caller's PdfCallback, then shows a toast naming the system Downloads folder.
 */
package app.util;

import android.net.Uri;

public class PdfSuccessTask implements Runnable {
    public final Uri uri;
    public final PdfSaveCallback saveCallback;

    public PdfSuccessTask(final PdfSaveCallback saveCallback, final Uri uri) {
        super();
        this.saveCallback = saveCallback;
        this.uri = uri;
    }

    public void run() {
        saveCallback.callback.onPdfResult(saveCallback.pdfId, uri);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "已保存至“系统下载”文件夹");
    }
}
