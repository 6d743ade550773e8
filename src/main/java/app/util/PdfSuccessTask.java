package app.util;

import android.net.Uri;

public class PdfSuccessTask implements Runnable {
    public final Uri uri;
    public final PdfSaveCallback outer;

    public PdfSuccessTask(final PdfSaveCallback outer, final Uri uri) {
        super();
        this.outer = outer;
        this.uri = uri;
    }

    public void run() {
        // Passes on the uri that savePdf returned, then tells the user the file went to the system
        // Downloads folder.
        outer.callback.onPdfResult(outer.pdfId, uri);
        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "已保存至“系统下载”文件夹");
    }
}
