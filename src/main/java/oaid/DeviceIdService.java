/*
 * Gets a device identifier through MdidSdkHelper, stores it, and returns it through the caller's
 * ResultCallback. onConfig saves the ConfigParams and calls initAndQuery, which first runs
 * prepareCertificate. Unless the static certLoaded flag is already set, that step downloads the
 * certificate with CertDownloader, reads it from the cache file or the bundled asset inside a
 * MainThreadRunner task, passes it to InitCert and records the result. Only after that does
 * callInitSdk set the timeout and call InitSdk with this object as the listener. The SDK's
 * onSupport callback, or handleInitResult for the listed failure codes, hands an IdSupplier to
 * onSupport. onSupport writes the first enabled id among OAID, VAID and AAID to the store under
 * that name and passes it to the callback.
 */
package oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import app.util.AppContext;
import app.util.MainThreadRunner;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取OAID。
 */
public class DeviceIdService implements ConfigListener, IIdentifierListener {

    /**
     * Set in onConfig and read by later callbacks, which can run on other threads, such as the
     * MainThreadRunner task. volatile makes the write visible to those threads.
     */
    public volatile ConfigParams config;

    /**
     * Shared across the process. Once InitCert returns true, later prepareCertificate calls skip
     * the download and report ready at once. A false result leaves the flag unset, so the next
     * call downloads again.
     */
    public static boolean certLoaded;

    public static void setCertLoaded(boolean loaded) {
        certLoaded = loaded;
    }

    public static String readCertificate() {
        return loadCertificate();

    }

    /**
     * Uses the cache file when it exists, otherwise the bundled asset with the same
     * file name.
     */
    public static String loadCertificate() {
        String certPath = getCertFilePath();
        // Both readers return an empty string instead of throwing, so a read failure reaches
        // InitCert as empty text.
        return !TextUtils.isEmpty(certPath) && new File(certPath).exists() ? loadCertFromFile(certPath) : loadCertFromAssets(AppContext.getInstance().getContext(), "com.torrator.qingyan.cert.pem");
    }

    public static String getCertFilePath() {
        return AppContext.getInstance().getContext().getCacheDir().getPath() + "/com.torrator.qingyan.cert.pem";

    }

    /**
     * Appends '\n' after every line, so the result always ends with a newline, and \r\n endings
     * become \n.
     */
    public static String readAllLines(BufferedReader bufferedReader) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * 下载证书后初始化证书，完成后回调 initCallback
     */
    public static void prepareCertificate(final Context context, InitCallback initCallback) {
        if (certLoaded) {
            if (initCallback != null) {
                initCallback.onReady();
            }
            return;
        }
        CertDownloader certDownloader = new CertDownloader();
        certDownloader.downloadCertificateFile(new DownloadCallback() {
            @Override
            public void onFinished() {
                // The certificate read and InitCert run in the Task given to MainThreadRunner and
                // started by post(), not directly inside the download callback.
                new MainThreadRunner(new MainThreadRunner.Task() {
                    @Override
                    public void execute() {
                        try {
                            String cert = readCertificate();
                            setCertLoaded(MdidSdkHelper.InitCert(context, cert));
                        } catch (Throwable th) {
                            Logger2.error("DeviceIdService failed to initCert, e:" + th.getMessage());
                        } finally {
                            // Placed in finally so initCallback is told whether InitCert returned
                            // true, returned false or threw; initAndQuery depends on this call to
                            // reach InitSdk.
                            if (initCallback != null) {
                                initCallback.onReady();
                            }
                        }
                    }
                }).post();
            }
        });
    }

    /**
     * 加载 libmsaoaidsec.so 库
     */
    public static void loadNativeLibrary() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // Reads ro.product.cpu.abi by reflection on android.os.SystemProperties. An unset
            // property yields the default "", which does not contain "x86", so the library load
            // goes ahead.
            String cpuAbi = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, "ro.product.cpu.abi", "");
            if (cpuAbi.contains("x86")) {
                Logger2.error("DeviceIdService failed to ");
            } else {
                // Loads libmsaoaidsec.so; any Throwable, including UnsatisfiedLinkError, is caught
                // and logged below.
                System.loadLibrary("msaoaidsec");
            }
        } catch (Throwable th) {
            Logger2.error("DeviceIdService failed loadLibrary, e:" + th.getMessage());
        }
    }

    public static String loadCertFromAssets(Context context, String certName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(certName)))) {
            return readAllLines(reader);
        } catch (IOException e) {
            Logger2.e("DeviceIdService ", "failed to loadPemFromAssetFile");
            return "";
        }
    }

    public static String loadCertFromFile(String path) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(path)))) {
            return readAllLines(bufferedReader);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * 获取 oaid 的入口。
     */
    @Override
    public void onConfig(ConfigParams configParams) {
        Logger2.info("DeviceIdService getOAID called. thread:" + Thread.currentThread().getName());
        // On this path nothing is stored and no callback fires.
        if (configParams == null) {
            Logger2.error("DeviceIdService failed to getOAID, because DeviceIdsConfigParams not init.");
            return;
        }

        this.config = configParams;
        initAndQuery();//结果通过 onSupport 回调
    }

    public final void handleInitResult(int code) {
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // Each of the five listed failure codes passes a newly built IdSupplierImpl to onSupport,
        // so the caller's callback still runs. The async code waits for the SDK to call onSupport
        // itself, and the sync-OK and unknown codes only log.
        switch (code) {
            case 1008611:
                Logger2.e("DeviceIdService ", "manufacturer not supported");
                onSupport(idSupplier);
                break;
            case 1008612:
                Logger2.e("DeviceIdService ", "device not supported");
                onSupport(idSupplier);
                break;
            case 1008613:
                Logger2.e("DeviceIdService ", "failed to load config file");
                onSupport(idSupplier);
                break;
            case 1008614:
                Logger2.i("DeviceIdService ", "result delay (async)");
                break;
            case 1008615:
                Logger2.e("DeviceIdService ", "sdk call error");
                onSupport(idSupplier);
                break;
            case 1008616:
                Logger2.e("DeviceIdService ", "cert not init or check not pass");
                onSupport(idSupplier);
                break;
            case 1008610:
                Logger2.i("DeviceIdService ", "result ok (sync)");
                break;
            default:
                Logger2.e("DeviceIdService ", "getDeviceIds: unknown code: " + code);
                break;
        }

    }

    /**
     * InitSdk runs once prepareCertificate reports ready, whether or not the certificate loaded.
     */
    public final void initAndQuery() {
        prepareCertificate(this.config.getContext(), new InitCallback() {
            @Override
            public void onReady() {
                int errCode = callInitSdk();
                handleInitResult(errCode);
            }
        });
    }

    public final int callInitSdk() {
        //注意超时时间
        try {
            // Catching Error covers link errors such as UnsatisfiedLinkError from the SDK or
            // native library. An Exception would still propagate.
            MdidSdkHelper.setGlobalTimeout(config.getTimeout());
        } catch (Error e) {
            e.printStackTrace();
            Logger2.e("DeviceIdService ", "failed to setGlobalTimeout. e:" + e);
        }
        // Stays 0 if InitSdk throws an Error. No case in handleInitResult matches 0, so it is
        // logged as an unknown code and onSupport is not called.
        int code = 0;
        try {
            // Passing this as the IIdentifierListener makes the SDK deliver ids through onSupport
            // below.
            code = MdidSdkHelper.InitSdk(config.getContext(), config.isSdkLogEnabled(), config.isOaidEnabled(), config.isVaidEnabled(), config.isAaidEnabled(), this);
        } catch (Error e) {
            Logger2.e("DeviceIdService ", "failed to initSDK, error:" + e.getMessage());
        }
        return code;

    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        Logger2.info("DeviceIdService onSupport called. thread:" + Thread.currentThread().getName());
        if (idSupplier == null) {
            Logger2.error("DeviceIdService  failed to onSupport, because IdSupplier is null.");
            return;
        }
        Logger2.warn("DeviceIdService onSupport called. isSupported:" + idSupplier.isSupported()
                + ", isLimited:" + idSupplier.isLimited());
        if (config == null) {
            Logger2.warn("DeviceIdService DeviceIdsConfigParams is null.");
            return;
        }
        final ResultCallback callback = config.getCallback();
        if (callback == null) {
            Logger2.warn("DeviceIdService ICallback is null.");
            return;
        }
        // Only one id is fetched: OAID beats VAID, which beats AAID. With all three flags false,
        // nothing is stored and the callback is not called.
        if (config.isOaidEnabled()) {
            String oaid = idSupplier.getOAID();
            // The id is stored before the callback runs, so a later OaidHelper.requestOaid finds
            // the "OAID" key and answers from the store.
            config.getStore().put("OAID", oaid);//存入 storage 中
            callback.onResult(oaid);
        } else if (config.isVaidEnabled()) {
            String vaid = idSupplier.getVAID();
            config.getStore().put("VAID", vaid);
            callback.onResult(vaid);
        } else if (config.isAaidEnabled()) {
            String aaid = idSupplier.getAAID();
            config.getStore().put("AAID", aaid);
            callback.onResult(aaid);
        }
    }
}
