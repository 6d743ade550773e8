/*
 * Checks the remote certificate record and downloads the certificate file into the app cache
 * directory only when the remote MD5 differs from the local file's MD5. The version lookup answers
 * through success or failed. success casts the result and runs updateCertificate, which rejects a
 * null record or an empty url or md5, compares the digests, and otherwise hands the url to
 * FileDownloader. Each branch, including download failure and any download response, ends by
 * calling DownloadCallback.onFinished when a callback was given, so callers continue once the
 * attempt is over, whatever its outcome.
 */
package oaid;

import android.text.TextUtils;

import com.torrator.qingyan.bean.oaid.OaidUpdateData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.FileDownloader;
import com.torrator.qingyan.network.datasource.OperationDataSource;

import app.util.AppContext;
import app.util.FileUtils;
import app.util.FileMd5Utils;

import okhttp3.Call;
import okhttp3.Callback;

import logging.Logger2;

import java.io.IOException;

import okhttp3.Response;

public class CertDownloader {
    public void downloadCertificateFile(final DownloadCallback callback) {
        // The lookup is asynchronous; the anonymous callback's success or failed method decides
        // what happens next.
        OperationDataSource.INSTANCE.getCertVersion("cert_version", new AMRetrofitCallback() {
            public void updateCertificate(OaidUpdateData oaidUpdateData) {
                if (oaidUpdateData == null) {
                    Logger2.error("alexkim2024 failed to updateCertificateFile, e:cert pen url is empty.");
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }

                String remoteCertMd5 = oaidUpdateData.getMd5();
                String remoteCertUrl = oaidUpdateData.getUrl();
                Logger2.info("alexkim2024 updateCertificateFile called. remoteMd5:" + remoteCertMd5
                        + ", remoteUrl:" + remoteCertUrl);
                if (TextUtils.isEmpty(remoteCertMd5) || TextUtils.isEmpty(remoteCertUrl)) {
                    Logger2.error("alexkim2024 failed to updateCertificateFile, e:remote md5 or url is empty.");
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }
                String certFilePath = getCertPath();
                // A missing file gives an empty local digest, which cannot equal the remote MD5
                // already checked to be non-empty. Example: with no cached file, md5Local is
                // empty, the comparison below is false, and the download runs.
                String md5Local = FileUtils.fileExists(certFilePath) ? FileMd5Utils.getFilePathMd5(certFilePath) : "";
                Logger2.info("alexkim2024 updateCertificateFile called. localMd5:" + md5Local);
                // The isEmpty test repeats the guard above, so equality with the local digest
                // alone decides whether the download is skipped.
                if (!TextUtils.isEmpty(remoteCertMd5) && TextUtils.equals(remoteCertMd5, md5Local)) {
                    Logger2.info("alexkim2024 failed to updateCertificateFile, e:local cert pem up to date.");
                    if (callback != null) {
                        callback.onFinished();
                    }

                    return;
                }

                // Writes to the same cache directory and file name that getCertPath joins, so the
                // next MD5 check and DeviceIdService.loadCertificate both read this download.
                FileDownloader.downloadFile(remoteCertUrl, getCacheDir(),
                        getCertFileName(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Logger2.info("alexkim2024 failed to updateCertificateFile, e:" + e.getMessage());
                                if (callback == null) {
                                    return;
                                }
                                callback.onFinished();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                if (callback == null) {
                                    return;
                                }
                                callback.onFinished();
                            }
                        });

            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.error("alexkim2024 failed to updateCertificateFile, e: errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                if (callback == null) {
                    return;
                }
                callback.onFinished();
            }


            @Override
            public void success(Object it) {
                // The cast expects an OaidUpdateData or null; null takes the early-return branch
                // in updateCertificate, which still calls onFinished.
                updateCertificate((OaidUpdateData) it);

            }
        });
    }

    public String getCertPath() {
        // Joins the cache directory and the fixed file name with "/".
        // DeviceIdService.getCertFilePath builds the same string on its own, so the two must
        // change together.
        return getCacheDir() + "/" + getCertFileName();
    }

    public final String getCertFileName() {
        return "com.torrator.qingyan.cert.pem";
    }

    public final String getCacheDir() {
        return AppContext.getInstance().getContext().getCacheDir().getPath();
    }
}
