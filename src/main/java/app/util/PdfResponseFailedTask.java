package app.util;

public class PdfResponseFailedTask implements Runnable {
    public final PdfSaveCallback outer;

    public PdfResponseFailedTask(final PdfSaveCallback outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        // Non-success HTTP status: reports a null uri, then shows the export-failed toast.
        outer.callback.onPdfResult(outer.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
