package app.util;

public class PdfSaveFailedTask implements Runnable {
    public final PdfSaveCallback outer;

    public PdfSaveFailedTask(final PdfSaveCallback outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        // The save threw: reports a null uri, then shows the export-failed toast.
        outer.callback.onPdfResult(outer.pdfId, null);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "导出失败！");
    }
}
