/*
 * Receives external entries into the app (deep links, shared text, shared files and files opened
 * from WeChat) and forwards each to HomePagerActivity as a new task, with extras that describe
 * what arrived. onCreate tries the routes in a fixed order, and the first one that handles the
 * intent ends it. If none does, it hands the URI to the JMLink SDK through routerV2. The SDK
 * answers through the callback registered at the top of onCreate, which tries routeByTarget first
 * and falls back to routeLinkResponse. Shared files are copied into the cache by copyFileForShare
 * and passed on as FileProvider URIs. The extra field is set in onCreate and read later by
 * routeLinkResponse.
 */
package com.torrator.qingyan.home;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.assistant.SchemeAgentLoader;
import app.assistant.SchemeCallback;
import app.core.StudyModeService;
import app.home.ImagePathUtil;
import app.home.StringUtils;
import logging.Logger2;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.JsonUtils;
import app.util.ToastUtils;
import app.home.UrlUtils;
import cn.jiguang.jmlinksdk.api.JMLinkAPI;
import cn.jiguang.jmlinksdk.api.JMLinkResponse;
import cn.jiguang.jmlinksdk.api.JMLinkResponseObj;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterActivity extends BaseActivity {
    public String logTag = "devlog2025";
    /**
     * Set in onCreate from the launching intent's data, before routerV2 runs. routeLinkResponse
     * reads it later to check whether the last path segment is "home".
     */
    public Uri routedUri;
    /**
     * These three strings are the target values that routeByTarget recognises; any other target
     * falls through to routeLinkResponse.
     */
    public String agentCommunityFullscreenH5Target = "agentCommunity_fullscreenH5";
    public String fullscreenH5Target = "fullscreenH5";
    public String homeChatTarget = "homechat";

    /**
     * Raw JMessageExtra string captured in onCreate. It stays null when that extra is absent, and
     * routeLinkResponse parses it as JSON to pull out n_extras.
     */
    public String extra;

    /**
     * Looks at no more than 10 running tasks. It returns true when a task whose base activity
     * belongs to this package has the given class as its top or base activity. It is only used to
     * decide whether a bare scheme launch can close without routing.
     */
    public final boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.topActivity != null
                    && task.baseActivity != null
                    && task.baseActivity.getPackageName().equals(getPackageName())
                    && (task.topActivity.getClassName().equals(activityClass.getName())
                    || task.baseActivity.getClassName().equals(activityClass.getName()))
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Optional scheme followed by a run of URL characters. Because callers use find(), any
     * substring counts, so even plain text such as "hi" matches.
     */
    public final Pattern urlPattern = Pattern.compile(
            "((https|http|ftp|file)://)?([-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])"
    );

    /**
     * Both backurl and btn_name must be non-empty. If either is missing, the method returns false
     * and onCreate goes on to the next handler.
     */
    public final boolean handleBackUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        String backurl = uri.getQueryParameter("backurl");
        String btn_name = uri.getQueryParameter("btn_name");

        if (!TextUtils.isEmpty(backurl) && !TextUtils.isEmpty(btn_name)) {
            Intent backIntent = new Intent(this, HomePagerActivity.class);
            // An empty router_params extra is set here and in routeLinkResponse.
            backIntent.putExtra("router_params", "");
            backIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            backIntent.putExtra("jmlink_back_btn_name", btn_name);
            backIntent.putExtra("jmlink_back_url", backurl);
            startActivity(backIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Handles plain shared text only. An intent that also carries EXTRA_STREAM is left for the
     * file-sharing branches in onCreate.
     */
    public final boolean handleSendText(Intent intent) {
        if (intent == null) {
            return false;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text) && !intent.hasExtra(Intent.EXTRA_STREAM)) {
            Intent backIntent = new Intent(this, HomePagerActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            backIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The home screen is started before the analytics check, so tracking never delays or
            // blocks the hand-off.
            startActivity(backIntent);

            // Records the system URL channel event only when the text contains something matching
            // urlPattern.
            if (urlPattern.matcher(text).find()) {
                Map map = new HashMap();
                map.put("ct", "sys_url_channel");
                map.put("pds", "对话页");
                map.put("asid", "65940acff94777010aa6b796");
                Analytics.getInstance().trackPfWithParams("chat", map);
            }
            
            finish();
            return true;
        }
        return false;
    }

    /**
     * 处理微信会话文件 isFromWxFileOpenActive
     * 需要拷贝到App
     */
    public final boolean handleWxFile(Intent intent) {
        // Only data URIs whose host contains "com.tencent.mm" are handled here. Any failure
        // returns false, so onCreate continues with the ACTION_SEND checks.
        if (intent != null && intent.getData() != null && intent.getData().getHost() != null) {
            String host = intent.getData().getHost();
            if (host.contains("com.tencent.mm")) {
                Logger2.d(logTag, "--->微信会话 文件 isFromWxFileOpenActive 拷贝文件到App");
                try {
                    // The incoming intent itself is passed on, because copyFileForShare resolves
                    // it to find which activities need read permission on the URI.
                    Uri fileUri = copyFileForShare(intent.getData(), intent);
                    if (fileUri != null) {
                        Intent backIntent = new Intent(this, HomePagerActivity.class);
                        backIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        backIntent.putExtra("flag_wx_conversation_file", fileUri.toString());
                        Logger2.d(logTag, "--->微信会话 文件 go HomePagerActivity");
                        startActivity(backIntent);
                        finish();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.d(logTag, "--->微信文件权限错误:" + e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger2.d(logTag, " RouterActivity = onCreat");
        // Registered before routerV2 is called at the end of onCreate, so the SDK's asynchronous
        // answer has a listener to reach.
        JMLinkAPI.getInstance().register(new JMLinkResponse() {
            @Override
            public void response(JMLinkResponseObj jmLinkResponseObj) {
                Logger2.log(getLogTag(RouterActivity.this), "--- JMLinkApi -RouterActivity- response: " + JsonUtils.toJson(jmLinkResponseObj));
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "huiliu");
                if (jmLinkResponseObj != null && jmLinkResponseObj.paramMap != null) {
                    eventMap.put("extra", JsonUtils.toJson(jmLinkResponseObj.paramMap));
                    // The "from" parameter becomes the global portal id before any routing
                    // decision is made, so later events carry it whichever route wins.
                    Analytics.portalId = jmLinkResponseObj.paramMap.get("from");
                }
                Analytics.getInstance().trackAction("pf", eventMap);
                
                // 先尝试直接处理 target 参数
                if (jmLinkResponseObj != null && jmLinkResponseObj.paramMap != null && tryRouteTarget(RouterActivity.this, jmLinkResponseObj.paramMap)) {
                    return;
                }
                
                // 没有 target 或处理失败，走原有逻辑
                dispatchLinkResponse(RouterActivity.this, jmLinkResponseObj);
            }
        });

        routedUri = getIntent().getData();

        if (routedUri != null) {
            String uriStr = routedUri.toString();
            try {
                // URLDecoder throws IllegalArgumentException on a malformed % sequence. In that
                // case uriStr keeps the raw, undecoded string.
                uriStr = URLDecoder.decode(routedUri.toString(), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            Uri decodedUri = Uri.parse(uriStr);
            if (TextUtils.equals("torrator://qingyan", decodedUri.toString())) {
                if (isActivityRunning(HomePagerActivity.class)) {
                    finish();
                    return;
                }
            }
        }
        Logger2.d(logTag, "url = " + routedUri);
        if (getIntent() != null) {
            // Captured before any routing, because routeLinkResponse may run later from the SDK
            // callback and needs the value then.
            if (getIntent().hasExtra("JMessageExtra")) {
                Bundle bundle = getIntent().getExtras();
                extra = bundle.getString("JMessageExtra");
                Logger2.d(logTag, "extra = " + extra);
            }
        }

        // The order matters: back-URL links, then text shares, then WeChat files. Each handler
        // that returns true has already started HomePagerActivity and called finish().
        if (handleBackUrl(routedUri)) {
            return;
        }

        if (handleSendText(getIntent())) {
            return;
        }

        if (handleWxFile(getIntent())) {
            return;
        }

        //检测到share文件处理逻辑

        //判断是否外部传文件
        if (getIntent() != null) {
            // A single shared stream. The TIRAMISU branch uses the typed getParcelableExtra
            // overload, and older versions use the untyped one.
            if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_SEND)) {
                try {
                    Uri fileUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                    } else {
                        fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    }
                    if (fileUri != null) {
                        ArrayList<Uri> filesArrayList = new ArrayList<>();
                        // Both branches call copyFileForShare the same way; isImageUri only
                        // selects which branch runs.
                        boolean isImageFile = ImagePathUtil.isImageUri(this, fileUri);
                        if (isImageFile) {
                            Uri newFileUri = copyFileForShare(fileUri, getIntent());
                            if (newFileUri != null) {
                                filesArrayList.add(newFileUri);
                            }
                        } else {
                            Uri newFileUri = copyFileForShare(fileUri, getIntent());
                            if (newFileUri != null) {
                                filesArrayList.add(newFileUri);
                            }
                        }
                        // If the copy returned null, the list is empty and openSharedFiles starts
                        // nothing. The activity still finishes below.
                        openSharedFiles(filesArrayList);
                    }
                } catch (Exception e) {
                    Logger2.d(logTag, "--->系统文件权限错误 单选:" + e.getMessage());
                }
                // The activity finishes after ACTION_SEND whether the copy succeeded, failed or
                // threw.
                finish();
                return;
            } else if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_SEND_MULTIPLE)) {
                try {
                    ArrayList<Uri> arrayList = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        arrayList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
                    } else {
                        arrayList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    }
                    if (arrayList != null && !arrayList.isEmpty()) {
                        ArrayList<Uri> filesArrayList = new ArrayList<>();

                        // Each stream is copied on its own, and nulls are dropped. For example, 12
                        // shared files with 2 failed copies leave 10 URIs, which still passes the
                        // limit in openSharedFiles.
                        for (Uri fileUri : arrayList) {
                            Uri newFileUri = copyFileForShare(fileUri, getIntent());
                            if (newFileUri != null) {
                                filesArrayList.add(newFileUri);
                            }
                        }
                        openSharedFiles(filesArrayList);
                    }
                } catch (Exception e) {
                    Logger2.d(logTag, "--->系统文件权限错误 多选:" + e.getMessage());
                }
                finish();
                return;
            }
        }

        // Reached only when no earlier route handled the intent. The SDK then delivers its result
        // to the callback registered above.
        JMLinkAPI.getInstance().routerV2(routedUri);
    }

    /**
     * These static helpers take the activity explicitly. The anonymous callback in onCreate calls
     * them with RouterActivity.this.
     */
    public static void dispatchLinkResponse(RouterActivity host, JMLinkResponseObj jmLinkResponseObj) {
        host.routeLinkResponse(jmLinkResponseObj);
    }
    
    public static boolean tryRouteTarget(RouterActivity host, Map paramMap) {
        return host.routeByTarget(paramMap);
    }
    
    public static String getLogTag(RouterActivity host) {
        return host.logTag;
    }

    /**
     * 优先处理 jmlinksdk target 参数，路由到 homechat 或全屏 H5 页面
     * @param paramMap jmlinksdk 解析后的参数 Map
     * @return 是否已处理路由
     */
    public final boolean routeByTarget(Map paramMap) {
        // Reads the target parameter and routes only the three known values. It returns false for
        // a null map, an empty target or an unknown target, so the caller falls back to
        // routeLinkResponse.
        if (paramMap == null) {
            return false;
        }
        String target = (String) paramMap.get("target");
        if (TextUtils.isEmpty(target)) {
            return false;
        }

        if (TextUtils.equals(target, homeChatTarget)) {
            Intent homeChatIntent = new Intent(this, HomePagerActivity.class);
            homeChatIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The flag_chat extra is the only information passed for the home chat route.
            homeChatIntent.putExtra("flag_chat", "flag_chat");
            startActivity(homeChatIntent);
            finish();
            return true;
        } else if (TextUtils.equals(target, agentCommunityFullscreenH5Target)) {
            // path may be absent, in which case the extra below is set to null.
            String h5Path = (String) paramMap.get("path");
            String keyboardChange = (String) paramMap.get("keyboardChange");
            Intent h5Intent = new Intent(this, HomePagerActivity.class);
            h5Intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            h5Intent.putExtra("flag_enter_agentcommunity_fullscreen_h5", h5Path);

            // need_login and keyboardChange are added only when non-empty, so HomePagerActivity
            // sees them missing rather than empty.
            String needLogin = (String) paramMap.get("need_login");
            if (!TextUtils.isEmpty(needLogin)) {
                h5Intent.putExtra("flag_enter_fullscreen_need_login", needLogin);
            }

            if (!TextUtils.isEmpty(keyboardChange)) {
                h5Intent.putExtra("flag_enter_fullscreen_h5_keyboard_change", keyboardChange);
            }

            startActivity(h5Intent);
            finish();
            return true;
        } else if (TextUtils.equals(target, fullscreenH5Target)) {

            // Same as the agent community branch, except the path is sent under
            // flag_enter_fullscreen_h5.
            String h5Path = (String) paramMap.get("path");
            String keyboardChange = (String) paramMap.get("keyboardChange");
            Intent h5Intent = new Intent(this, HomePagerActivity.class);
            h5Intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            h5Intent.putExtra("flag_enter_fullscreen_h5", h5Path);

            String needLogin = (String) paramMap.get("need_login");
            if (!TextUtils.isEmpty(needLogin)) {
                h5Intent.putExtra("flag_enter_fullscreen_need_login", needLogin);
            }

            if (!TextUtils.isEmpty(keyboardChange)) {
                h5Intent.putExtra("flag_enter_fullscreen_h5_keyboard_change", keyboardChange);
            }

            startActivity(h5Intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 将外部具备读取权限的文件复制到App中
     */
    public final Uri copyFileForShare(Uri fileUri, Intent intent) {
        // Returns a FileProvider URI for a private copy of the file, or null. It returns null when
        // either argument is null, when the intent resolves to no activity, for a file inside this
        // app's data directory, when the stream cannot be opened, and on a SecurityException or
        // IOException.
        if (fileUri == null || intent == null) {
            return null;
        }
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList == null || resInfoList.size() == 0) {
            return null;
        }
        // Grants read access on the URI to each activity that resolves the intent. When a
        // ResolveInfo has no activityInfo, this app's own package receives the grant instead.
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = null;
            if (resInfo.activityInfo != null) {
                packageName = resInfo.activityInfo.packageName;
            }
            if (packageName == null) {
                packageName = getPackageName();
            }
            grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 不拷贝本应用私有目录下的文件
        if (isOwnPrivateFile(fileUri)) {
            return null;
        }
        String fileName = ImagePathUtil.getFileName(RouterActivity.this, fileUri);
        // 每次拷贝使用独立子目录；只取文件名部分，防止路径穿越写出缓存目录
        File targetDir = new File(getCacheDir(), UUID.randomUUID().toString());
        targetDir.mkdirs();
        // getName keeps only the last path element, so a name like "a/../../x.pdf" is written as
        // "x.pdf" inside targetDir.
        File targetFile = new File(targetDir, new File(fileName).getName());

        try (InputStream inputStream = getContentResolver().openInputStream(fileUri);
                OutputStream outputStream = new FileOutputStream(targetFile)) {

            // openInputStream 时可能抛出 java.lang.SecurityException
            if (inputStream == null) {
                Logger2.d(logTag, "微信文件权限错误（OutputStream）为 null");
                return null;
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // The authority is the package name plus ".fileprovider", and the copied file has to
            // fall under a path that provider exposes.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", targetFile);
        } catch (SecurityException e) {
            Logger2.e(logTag, "微信文件权限错误（openInputStream）:", e);
        } catch (IOException e) {
            Logger2.e(logTag, "文件拷贝出错:", e);
        }
        return null;
    }

    /**
     * Only file: URIs with a path are checked; content: and other schemes return false. Both paths
     * are made canonical so that ".." and symbolic links are resolved first.
     */
    private boolean isOwnPrivateFile(Uri fileUri) {
        if (!"file".equalsIgnoreCase(fileUri.getScheme()) || fileUri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(fileUri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator is appended so that a sibling directory whose name merely starts with
            // the data directory's name does not count as inside it.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When the path cannot be resolved, the file is treated as private, so
            // copyFileForShare returns null instead of copying it.
            return true;
        }
    }

    /**
     * 处理外部传入的文件，交给 HomePagerActivity
     */
    public final void openSharedFiles(ArrayList<Uri> fileUris) {
        // A null or empty list starts nothing. More than 10 URIs only shows a toast. In both cases
        // the caller finishes anyway.
        if (fileUris != null && !fileUris.isEmpty()) {
            if (fileUris.size() > 10) {
                ToastUtils.showToastAsync("最多支持上传10个文件，请重选");
                return;
            }
            Intent intent = new Intent(this, HomePagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putParcelableArrayListExtra("flag_file_system",
                fileUris);
            startActivity(intent);
        }
    }

    /**
     * Builds one intent for HomePagerActivity and adds extras from the SDK parameters and the push
     * extra. It starts the intent immediately when the response is null, or after
     * SchemeAgentLoader answers.
     */
    public final void routeLinkResponse(JMLinkResponseObj jmLinkResponseObj) {
        Intent intent = new Intent(this, HomePagerActivity.class);
        intent.putExtra("router_params", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (jmLinkResponseObj != null && jmLinkResponseObj.paramMap != null) {
            //极光推送
            if ("push".equals(jmLinkResponseObj.paramMap.get("from"))) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "push_pop");
                eventMap.put("extra", jmLinkResponseObj.uri.toString());
                Analytics.getInstance().trackPageView("jpush", eventMap);
            }

            // The invite code is overwritten on every response, including with null when the link
            // has no "code".
            AppConfig.inviteCode = jmLinkResponseObj.paramMap.get("code");

            String utm_content = jmLinkResponseObj.paramMap.get("text");
            String utm_image = jmLinkResponseObj.paramMap.get("imageUri");

            // The text and image parameters are passed on only when the launching URI's last path
            // segment is "home".
            if (routedUri != null && TextUtils.equals(UrlUtils.getLastPathSegment(routedUri), "home")) {
                if (!TextUtils.isEmpty(utm_content)) {
                    intent.putExtra("jmlink_text", utm_content);
                }
                if (!TextUtils.isEmpty(utm_image)) {
                    intent.putExtra("jmlink_image", utm_image);
                }
            }

            String linkSource = jmLinkResponseObj.paramMap.get("link_source");
            if (!TextUtils.isEmpty(linkSource)) {
                intent.putExtra("jmlink_link_source", linkSource);
            }
            String agentId = jmLinkResponseObj.paramMap.get("agentId");
            String userId = jmLinkResponseObj.paramMap.get("user_id");
            
            // Called on every non-null response, even when all three values are null.
            StudyModeService.getInstance().setPendingAgent(linkSource, agentId, userId);
        }

        // Only the n_extras field of the JMessageExtra JSON is forwarded. An empty "{}" object is
        // skipped, and a parse error leaves the intent without it.
        if (!StringUtils.isEmptyFlag(extra)) {
            try {
                JSONObject jsonExtra = new JSONObject(extra);
                if (jsonExtra.has("n_extras")) {
                    String nExtras = jsonExtra.getString("n_extras");
                    if (!TextUtils.equals("{}", nExtras)) {
                        Logger2.d(logTag, "uid = " + nExtras);
                        intent.putExtra("open_value_param_key", nExtras);
                    }
                }
            } catch (JSONException e) {
            }
        }

        // A null response skips agent resolution and opens the home screen straight away.
        if (jmLinkResponseObj == null){
            startActivity(intent);
            finish();
        } else {
            // 解析智能体分享链接中的代码
            SchemeAgentLoader.resolveAgent(jmLinkResponseObj.paramMap,
                    new SchemeCallback() {
                        @Override
                        public void onSuccess(String data) {
                            intent.putExtra("jmlink_from", "jmlink_from_intelligent_agent_share");
                            intent.putExtra("jmlink_data", data);
                            startActivity(intent);
                            finish();
                        }
            
                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            if(errorCode == -999999){
                                startActivity(intent);
                                finish();
                            } else {
                                intent.putExtra("jmlink_from", "jmlink_from_intelligent_agent_share");
                                if (errorCode == 10011) {
                                    intent.putExtra("jmlink_error_message", errorMsg);
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }
}
