/*
 * Run through MainHandler when the PDF request itself fails: reports a null uri for the pdfId and
 * shows the export-failed toast.
 */
package app.util;

public class PdfRequestFailedTask implements Runnable {
    public final PdfSaveCallback saveCallback;

    public PdfRequestFailedTask(final PdfSaveCallback saveCallback) {
        super();
        this.saveCallback = saveCallback;
    }

    public void run() {
        saveCallback.callback.onPdfResult(saveCallback.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
