/*
 * Run through MainHandler when savePdf or closing the body throws: reports a null uri for the
 * pdfId and shows the export-failed toast.
 */
package app.util;

public class PdfSaveFailedTask implements Runnable {
    public final PdfSaveCallback saveCallback;

    public PdfSaveFailedTask(final PdfSaveCallback saveCallback) {
        super();
        this.saveCallback = saveCallback;
    }

    public void run() {
        saveCallback.callback.onPdfResult(saveCallback.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
