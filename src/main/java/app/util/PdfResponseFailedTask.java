/*
 * Run through MainHandler when the PDF response status is unsuccessful: reports a null uri for the
 * pdfId and shows the export-failed toast.
 */
package app.util;

public class PdfResponseFailedTask implements Runnable {
    public final PdfSaveCallback saveCallback;

    public PdfResponseFailedTask(final PdfSaveCallback saveCallback) {
        super();
        this.saveCallback = saveCallback;
    }

    public void run() {
        saveCallback.callback.onPdfResult(saveCallback.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
