/*
 * Checks a server endpoint for an app update, picks the first listed entry that fits this install,
 * and then downloads and installs its package. checkUpdateInfo, called directly or through
 * delayCheckUpdate, fetches a JSON list on the thread pool and filters it with isUpdateNeeded. It
 * stores the match in mUpdateInfo and posts SHOW_UPDATE_DIALOG. showUpdateDialog reads
 * mUpdateInfo, and its confirm button calls downloadUpdate, which writes the package to one cache
 * path, checks its MD5 and posts a sticky UPDATE_INSTALL event; installUpdate then opens that path
 * with the system installer. State is shared through the singleton and static flags guarded by the
 * class lock, so downloadUpdate does nothing before a check selects an entry and installUpdate
 * does nothing before downloadUpdate sets the path.
 */
package com.torrator.qingyan.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.UpdateDialog;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.FileMd5Utils;
import app.util.FileUtils;
import app.util.HttpUtils;
import app.util.NotificationHelper;
import app.util.ThreadPool;
import app.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import logging.Logger2;
import app.home.ChannelUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateUtils {
    public static final String TAG = "UpdateUtils ";
    /**
     * Built once at class load from the configured base URL; query parameters are added per
     * request in checkUpdateInfo.
     */
    public static final String UPDATE_URL = AppConfig.getInstance().baseUrl + "operation-api/config/operation_data";

    /**
     * Posts the check to the main looper after delayMillis; the network work still runs on the
     * thread pool, and the six-hour throttle in checkUpdateInfo still applies.
     */
    public static void delayCheckUpdate(long delayMillis){
        Logger2.debug("updater", "upgrade delayCheckUpdateInfo called.");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateUtils.getInstance().checkUpdateInfo();
            }
        }, delayMillis);
    }

    /**
     * Entry chosen by the last check that found one; written on a pool thread, read by
     * showUpdateDialog and downloadUpdate. A later check that finds nothing does not clear it.
     */
    private UpdateInfo mUpdateInfo;
    /**
     * Set only by downloadUpdate; installUpdate returns early while it is still null.
     */
    private String mApkFilePath;
    /**
     * With mLastChecked, limits checks to one per six hours for the life of the process; these are
     * static fields, so the limit resets on restart.
     */
    public static boolean mUpdateInfoChecked = false;
    /**
     * Reset by each new check so the dialog can appear once per check; set by showUpdateDialog
     * under the class lock.
     */
    public static boolean mUpdateDialogShowed = false;
    public static long mLastChecked = 0l;
    /**
     * Last download percentage from 0 to 100; stays 0 for the whole download when the server sends
     * no Content-Length.
     */
    public static int mDownladProgress = 0;

    /**
     * Every download writes to this one file in the app cache directory and every install reads
     * from it, so a new download replaces the previous package.
     */
    public static String getDefaultApkPath() {
        return AppContext.getInstance().getContext().getCacheDir().getPath() + "/app.apk";
    }

    private static UpdateUtils mInstance = null;

    /**
     * Creates the instance lazily with double-checked locking on the class object, the same lock
     * that guards the check and dialog flags.
     */
    public static UpdateUtils getInstance() {
        if (mInstance == null) {
            synchronized (UpdateUtils.class) {
                if (mInstance == null) {
                    mInstance = new UpdateUtils();
                }
            }
        }
        return mInstance;
    }

    public void checkUpdateInfo() {
        // The flags are read and set under the lock so two callers cannot both start a check; the
        // request itself runs outside the lock.
        synchronized (UpdateUtils.class) {

            if (mUpdateInfoChecked) {
                Logger2.log("checkUpdateInfo mUpdateInfoChecked, lastUpdate: " + mLastChecked);
                // 6 * 60 * 60000 ms is six hours; for example a call five hours after the last
                // check returns here, while one seven hours later goes on.
                if (System.currentTimeMillis() - mLastChecked < 6 * 60 * 60000) { //已经检查过，6小时检查一次
                    return;
                }
            }

            mUpdateInfoChecked = true;
            mUpdateDialogShowed = false;
            // The timestamp is taken before the request, so a failed request still counts and
            // blocks another check for six hours.
            mLastChecked = System.currentTimeMillis();
        }

        //异步检测升级信息
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Builds UPDATE_URL?k1=v1&k2=v2 from the analytics common params with URL-encoded
                // values, then adds the fixed tag parameter with &.
                StringBuffer url = new StringBuffer(UPDATE_URL);

                Map<String, String> baseParam = Analytics.getInstance().getCommonParams();
                boolean first = true;
                for (Map.Entry<String, String> entry : baseParam.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    String encodedVal = HttpUtils.urlEncode(v);

                    if (!first) {
                        url.append("&");
                    } else {
                        url.append("?");
                        first = false;
                    }

                    url.append(k).append("=").append(encodedVal);
                }
                url.append("&tag=zhiqi_inapp_upgrade");
                Analytics.getInstance().trackPf("gengxin", "check_start");
                // Synchronous GET on the pool thread; an empty result is reported as a network
                // error below.
                String result = HttpUtils.httpGet(url.toString(), new HashMap<>());
                Logger2.debug("updater", "upgrade delayCheckUpdateInfo called. url:"+ UPDATE_URL + "\n" +"result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try{
                        JSONObject resultJsonObj = new JSONObject(result);
                        // getString throws JSONException when the result key is missing, and the
                        // catch below reports it.
                        String dataJson = resultJsonObj.getString("result");
                        boolean updateNeeded = false;
                        if (!TextUtils.isEmpty(dataJson)) {
                            Gson gson = new Gson();
                            // Entries are tested in server order with update type 0; the first one
                            // that passes is kept and the rest are ignored.
                            List<UpdateInfo> infoList = gson.fromJson(dataJson, new TypeToken<List<UpdateInfo>>(){}.getType());
                            int i=0;
                            while(i < infoList.size()) {
                                UpdateInfo info = infoList.get(i);
                                if (isUpdateNeeded(info, 0)) {
                                    mUpdateInfo = info;
                                    updateNeeded = true;
                                    Analytics.getInstance().trackPfWithValue("gengxin", "need_up", "" + mUpdateInfo.vercode);
                                    EventBus.getDefault().post(new UpdateEvent(UpdateEvent.SHOW_UPDATE_DIALOG));
                                    break;
                                }
                                i++;
                            }
                        } else {
                            Analytics.getInstance().trackError("gengxin", "check_info_empty");
                        }

                        // When no entry applies, any package left in the cache is deleted so an
                        // old download does not stay around.
                        if (!updateNeeded) {
                            FileUtils.deleteFile(getDefaultApkPath());
                        }
                    } catch (JSONException e){
                        Analytics.getInstance().trackErrorWithCode("gengxin", "check_info_err", 0, e.toString());
                        e.printStackTrace();
                    }catch (Exception e) {
                        Analytics.getInstance().trackErrorWithCode("gengxin", "check_info_err", 0, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    Analytics.getInstance().trackError("gengxin", "check_network_err");
                }

                Analytics.getInstance().trackPf("gengxin", "check_end");
            }
        });
    }

    /**
     * Returns true only when every filter passes, in this order: matching type, a positive vercode
     * newer than the installed one, the version range, the device, channel and model whitelists,
     * and finally the prompt interval. A null or empty whitelist means no restriction.
     */
    public static boolean isUpdateNeeded(UpdateInfo info, int updateType) {
        int currentAppCode = Analytics.getInstance().appVersionCode;
        if (info.updatetype != updateType) {
            return false;
        }

        // An entry with no version string is rejected even if its vercode is valid.
        if (info.vercode <= 0 || TextUtils.isEmpty(info.version)) {
            return false;
        }
        if (info.vercode <= currentAppCode) {
            return false;
        }

        //版本范围限制
        if (info.over_begin > 0 && info.over_end > 0) {
            if (currentAppCode < info.over_begin || currentAppCode > info.over_end) {
                return false;
            }
        } else if (info.over_begin > 0) {
            if (currentAppCode < info.over_begin) {
                return false;
            }
        } else if (info.over_end > 0) {
            if ( currentAppCode > info.over_end) {
                return false;
            }
        }

        //设备白名单
        if (info.deviceids != null && info.deviceids.size() > 0) {
            String cDeviceId = Analytics.getInstance().androidId;
            Logger2.info(TAG, "cDeviceId: " + cDeviceId);
            boolean inlist = false;
            if (TextUtils.isEmpty(cDeviceId)) {
                Analytics.getInstance().trackError("gengxin", "device id empty");
                return false;
            }

            Iterator<String> it = info.deviceids.iterator();
            while (it.hasNext()) {
                String deviceId = it.next();

                if (TextUtils.isEmpty(deviceId)) continue;
                if(deviceId.equalsIgnoreCase(cDeviceId)) {
                    inlist = true;
                    break;
                }
            }
            if (!inlist) {
                return false;
            }
        }

        //渠道白名单
        if (info.frs != null && info.frs.size() > 0) {
            // The channel match is exact and case-sensitive, unlike the device and model matches.
            if (!info.frs.contains(ChannelUtils.getChannel(AppContext.getInstance().getContext()))) {
                Logger2.info(TAG,  "channel: " + ChannelUtils.getChannel(AppContext.getInstance().getContext()));
                return false;
            }
        }

        //机型白名单
        if (info.models != null && info.models.size() > 0) {
            // Same rules as the device list: an empty local model rejects, blanks are skipped, and
            // case is ignored.
            String cModel = Analytics.getInstance().deviceModel;
            boolean inlist = false;
            if (TextUtils.isEmpty(cModel)) {
                Analytics.getInstance().trackError("gengxin", "device model empty");
                return false;
            }

            Iterator<String> it = info.models.iterator();
            while (it.hasNext()) {
                String modelname = it.next();

                if (TextUtils.isEmpty(modelname)) continue;
                if(modelname.equalsIgnoreCase(cModel)) {
                    inlist = true;
                    break;
                }
            }
            if (!inlist) {
                return false;
            }
        }

        //提示时间间隔
        {
            // The dialog buttons store these as the id of the entry last shown and the time in
            // minutes since the epoch.
            String lastUpdateId = AppConfig.getInstance().getLastUpdateId(AppContext.getInstance().getContext());
            int lastTime = AppConfig.getInstance().getLastUpdateTime(AppContext.getInstance().getContext());

            if (!TextUtils.isEmpty(lastUpdateId) && !TextUtils.isEmpty(info.id) && lastUpdateId.equals(info.id)) {
                int nowMinutes = (int)(System.currentTimeMillis() / 1000 / 60);
                if (lastTime > 0 && info.interval > 0) {
                    // Elapsed minutes divided by 60 gives whole hours, truncated; for example 150
                    // minutes after a dismissal is 2 hours, so an interval of 3 still holds the
                    // prompt back. The wait applies only when the stored id equals this entry's
                    // id, so a new id prompts at once.
                    if ((nowMinutes - lastTime)/ 60 < info.interval) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Shows a toast, then on the pool either reuses a cached package that matches the expected MD5
     * or downloads it again. Both paths end with a finished notification and a sticky
     * UPDATE_INSTALL event.
     */
    public void downloadUpdate(boolean wakeHomeActivity) {
        mApkFilePath = getDefaultApkPath();
        if (TextUtils.isEmpty(mApkFilePath)) {
            Analytics.getInstance().trackError("gengxin", "filepath_empty");
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "安装包下载中...");
            }
        });

        // Reset before the background work so the first notification starts from 0.
        mDownladProgress = 0;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //文件存在，并且已经校验，通过验证直接安装提示
                if (mUpdateInfo == null) {
                    return;
                }
                // A cached file is reused only when the entry has an MD5 and the file hashes to
                // it, ignoring case; otherwise the file is deleted and downloaded again. A partial
                // file left by a failed attempt is therefore never reused.
                if (FileUtils.fileExists(mApkFilePath)) {
                    if (!TextUtils.isEmpty(mUpdateInfo.md5)) {
                        String md5 = FileMd5Utils.getFilePathMd5(mApkFilePath);
                        if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(mUpdateInfo.md5)) {
                            //文件已存在，且通过MD5验证
                            Intent intent = new Intent(AppContext.getInstance().getContext(), wakeHomeActivity ? HomePagerActivity.class : HomePagerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.update_down_finish), 100, intent);
                            Analytics.getInstance().trackPf("gengxin", "down_begin_end");
                            // Sticky, so a subscriber that registers after this post still
                            // receives the install request.
                            EventBus.getDefault().postSticky(new UpdateEvent(UpdateEvent.UPDATE_INSTALL));
                            return;
                        }
                    } //校验码为空或不匹配，删除旧文件后重新下载
                    FileUtils.deleteFile(mApkFilePath);
                }

                NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.update_down_start), mDownladProgress, null);
                HttpUtils.httpGetAsync(mUpdateInfo.url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger2.log("UpdateUtils " + "onFailure: " + e.getMessage());
                        Analytics.getInstance().trackErrorWithCode("gengxin", "network_err", 0, e.getMessage());
                        // Shows the error notification at the last progress reached; no file is
                        // written on this path.
                        NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.updata_down_error), mDownladProgress, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            //下载失败时上报
                            if(HttpUtils.isHttpError(response.code())) {
                                Analytics.getInstance().trackErrorWithCode("gengxin", "down_err", response.code(),response.message());
                                NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.updata_down_error), mDownladProgress, null);
                                return;
                            }
                            ResponseBody body = response.body();
                            InputStream is = body.byteStream();

                            Objects.requireNonNull(is);

                            // Content-Length drives the percentage; without it fileSize stays 0
                            // and progress is not updated, and a non-numeric value throws into the
                            // catch below.
                            String contentLength = response.header("Content-Length");
                            int fileSize = 0;
                            if (!TextUtils.isEmpty(contentLength)) {
                                fileSize = Integer.parseInt(contentLength);
                            }

                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];

                            // Starts at -1 so the first chunk always posts a notification, even at
                            // 0 percent.
                            int oprogress = -1;

                            long count = 0;

                            File apkFile = new File(mApkFilePath);
                            //记录安装包下载开始
                            Analytics.getInstance().trackPf("gengxin", "down_start");
                            try (FileOutputStream fos = new FileOutputStream(apkFile)) {

                            while (true) {
                                int len = is.read(buffer);
                                if (len == -1) {
                                    break;
                                }
                                fos.write(buffer, 0, len);
                                count += len;
                                if (fileSize > 0) {
                                    // count is a long, so count * 100 cannot overflow; for example
                                    // 512 KB of a 2 MB file gives 25. The result is clamped to
                                    // 0..100 in case the body is longer than the header says.
                                    mDownladProgress = (int)(count * 100 / fileSize);
                                    if (mDownladProgress < 0) {
                                        mDownladProgress = 0;
                                    } else if (mDownladProgress > 100) {
                                        mDownladProgress = 100;
                                    }
                                }
                                // A notification is posted only when the whole percentage changes,
                                // not for every 1 KB chunk.
                                if (oprogress != mDownladProgress) {
                                    NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.update_down), mDownladProgress, null);
                                    oprogress = mDownladProgress;
                                }
                            }
                            fos.flush();
                            }

                            //校验MD5
                            String md5 = mUpdateInfo.md5;
                            // With no expected MD5 the file is accepted unchecked; on a mismatch
                            // the file stays on disk, an error shows at 100, and no install event
                            // is posted.
                            if (!TextUtils.isEmpty(md5)) {
                                String localmd5 = FileMd5Utils.getFileMd5(apkFile);
                                if (TextUtils.isEmpty(localmd5) || !localmd5.equalsIgnoreCase(md5)) {
                                    //md5校验失败
                                    Analytics.getInstance().trackError("gengxin", "md5_err");
                                    NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.updata_down_error), 100, null);
                                    return;
                                }
                            }

                            //下载完成
                            Intent intent = new Intent(AppContext.getInstance().getContext(), wakeHomeActivity ? HomePagerActivity.class : HomePagerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.update_down_finish), 100, intent);
                            Analytics.getInstance().trackPf("gengxin", "down_end");
                            EventBus.getDefault().postSticky(new UpdateEvent(UpdateEvent.UPDATE_INSTALL));
                        } catch (Exception e){
                            Analytics.getInstance().trackErrorWithCode("gengxin", "down_err", 0, e.toString());
                            NotificationHelper.showDownloadNotification(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(R.string.updata_down_error), mDownladProgress, null);
                            e.printStackTrace();
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing until downloadUpdate has set the path. It does not check that the file exists
     * or was verified.
     */
    public void installUpdate(Context context) {
        if (TextUtils.isEmpty(mApkFilePath)) {
            return;
        }
        Analytics.getInstance().trackPf("gengxin", "ins_start");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, file URIs cannot be handed to other apps, so the file is shared
        // through a FileProvider content URI with read permission granted; its authority is the
        // package name plus .fileprovider and has to match the app's declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, AppContext.getInstance().getContext().getPackageName() + ".fileprovider", new File(mApkFilePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(mApkFilePath)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        NotificationHelper.cancelNotification(AppContext.getInstance().getContext(), R.mipmap.ic_launcher);

    }

    /**
     * Does nothing without a selected entry that has a URL, and shows at most one dialog per check
     * because only checkUpdateInfo resets the flag.
     */
    public void showUpdateDialog(Context context, Activity activity, boolean wakeHomeActivity) {
        if (mUpdateInfo == null || TextUtils.isEmpty(mUpdateInfo.url)) {
            return;
        }

        synchronized (UpdateUtils.class) {
            if (mUpdateDialogShowed) {
                Logger2.log("showUpdateDialog mUpdateDialogShowed");
                return;
            }
            mUpdateDialogShowed = true;
        }

        // On Android 13 and later, asks for the notification permission that download progress
        // needs; the cast requires context to be an Activity, and the dialog is shown whatever the
        // answer.
        if (!EasyPermissions.hasPermissions(context, "android.permission.POST_NOTIFICATIONS") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            EasyPermissions.requestPermissions((Activity) context, "需要通知权限", 100, "android.permission.POST_NOTIFICATIONS");
        }

        // Captured so the button callbacks keep this entry even if a later check replaces
        // mUpdateInfo.
        final UpdateInfo info = mUpdateInfo;
        Analytics.getInstance().trackPageEnter("home", "update_popup");
        String dlgTitle = info.title;
        if (TextUtils.isEmpty(dlgTitle)) {
            dlgTitle = "新版本升级";
        }

        String dlgContent = info.description;
        if (TextUtils.isEmpty(dlgContent)) {
            dlgContent = "";
        }
        UpdateDialog dialog = new UpdateDialog(context, activity).setCancel(info.isCancle).setTitle(dlgTitle).setDescription(dlgContent).setDescriptionGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT).setOkText("立即更新").setOnClickListener(new UpdateDialog.Listener() {
            @Override
            public void onCancelClick() {
                // Both buttons record the entry id and the current minute since the epoch;
                // isUpdateNeeded uses them to hold this entry back for its interval in hours.
                AppConfig.getInstance().setLastUpdateId(AppContext.getInstance().getContext(), info.id);
                AppConfig.getInstance().setLastUpdateTime(AppContext.getInstance().getContext(), (int) (System.currentTimeMillis() / 1000 / 60));

                Analytics.getInstance().trackClick("gengxin", "dlg_cancel");
            }

            @Override
            public void onOkClick() {
                AppConfig.getInstance().setLastUpdateId(AppContext.getInstance().getContext(), info.id);
                AppConfig.getInstance().setLastUpdateTime(AppContext.getInstance().getContext(), (int) (System.currentTimeMillis() / 1000 / 60));

                Analytics.getInstance().trackClick("home", "update_popup_yes");
                // Confirm starts the download of the selected entry through the singleton.
                UpdateUtils.getInstance().downloadUpdate(wakeHomeActivity);
            }
        });

        dialog.show();
    }

}
