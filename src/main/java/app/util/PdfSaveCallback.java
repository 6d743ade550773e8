/*
 * Receives the OkHttp result for downloadPdf and turns it into a task posted through MainHandler:
 * request failure, unsuccessful status, save failure or success. On success the body stream is
 * passed to DownloadUtil.savePdf on the OkHttp callback thread, and try-with-resources closes that
 * stream once saving ends. The public fields are read back by those tasks to reach the caller's
 * PdfCallback and pdfId.
 */
package app.util;

import android.net.Uri;

import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class PdfSaveCallback implements Callback {
    public final DownloadUtil.PdfCallback callback;
    public final String pdfId;
    public final String fileName;
    public final String url;

    public PdfSaveCallback(DownloadUtil.PdfCallback callback, String pdfId, String fileName, String url) {
        this.callback = callback;
        this.pdfId = pdfId;
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        logging.Logger2.d("DownLoadUtil", "failed to downloadPdf file: " + e.getMessage());
        new MainHandler().post(new PdfRequestFailedTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            response.close();
            new MainHandler().post(new PdfResponseFailedTask(this));
            return;
        }
        try (InputStream inputStream = response.body().byteStream()) {
            Uri fileUri = DownloadUtil.savePdf(AppContext.getInstance().getContext(), inputStream, fileName, url);
            new MainHandler().post(new PdfSuccessTask(this, fileUri));
        } catch (Exception e) {
            logging.Logger2.e("DownLoadUtil", "savePdf error", e);
            new MainHandler().post(new PdfSaveFailedTask(this));
        }
    }
}
