package app.util;

public class PdfRequestFailedTask implements Runnable {
    public final PdfSaveCallback outer;

    public PdfRequestFailedTask(final PdfSaveCallback outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        // Network failure: reports a null uri, then shows the export-failed toast.
        outer.callback.onPdfResult(outer.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
