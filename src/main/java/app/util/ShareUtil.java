/*
 * Sends images, web pages and mini-program cards to WeChat, text with images to Weibo, and image
 * or video notes to Xiaohongshu through each platform's SDK. One lazily built instance holds the
 * WeChat API handle. That handle is registered in the constructor together with the Xiaohongshu
 * SDK and WeiboManager, so callers go through getInstance before any instance share. WeChat shares
 * first check that the app is installed. They then either pass a local path as is or load a remote
 * image with Glide or DownloadUtil, build thumbnail bytes, and send a SendMessageToWX request
 * whose scene picks chat or timeline. Weibo shares authorize first when no token is held, then
 * download remote images in parallel and join on a latch before sending on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;
import com.torrator.qingyan.common.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import callback.XhsCallbackHelper;
import logging.Logger2;

public class ShareUtil {
    /**
     * Dashed separator line followed by a notice line, exposed as a public static string for
     * content that is shared.
     */
    public static String disclaimerSuffix = "\n--------------------------------\n以上内容由AI生成，仅供参考和借鉴";
    /**
     * Singleton slot, filled on the first getInstance call; it is only read and written inside
     * that synchronized method.
     */
    public static ShareUtil instance = null;
    /**
     * WeChat API handle created and registered in the constructor; every WeChat send in this class
     * goes through it, while install checks build a separate short-lived handle.
     */
    public final IWXAPI wxApi;
    /**
     * Edge length in pixels for web-page thumbnails: Glide loads at this size with a center crop
     * and the result is scaled to a square of this size, 150 by 150 by default.
     */
    public int thumbSize = 150;
    public int maxImageBytes = 32768;
    /**
     * Callback contract for share outcomes. In the WeChat paths onShareSuccess fires as soon as
     * the request has been handed to the SDK; onReady is what the Weibo authorization listeners
     * use to resume a pending share.
     */
    public interface ShareListener {
        void onShareSuccess();
        void onError(String errorCode, String errorMessage);
        void onCancel();
        void onReady();
    }
    /**
     * Records a share_not_install page view on the share page, with the missing app's name in the
     * extra field; the not-installed branches of the WeChat, Weibo and Xiaohongshu note shares
     * call it.
     */
    public static void reportNotInstalled(String appName) {
        HashMap<String, String> args = new HashMap<>();
        args.put("ct", "share_not_install");
        args.put("extra", appName);
        Analytics.getInstance().trackPageView("share", args);
    }

    /**
     * Creates the WeChat handle with signature checking turned on by the third argument and
     * registers the same app id, then registers the other SDKs, so building an instance needs a
     * Context that can report the package name.
     */
    public ShareUtil(Context context) {
        this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initShareSdks(context);
    }
    /**
     * Registers the Xiaohongshu SDK with a config that clears its cache after a share and enables
     * SDK logging, then registers the Weibo manager; called once from the constructor.
     */
    public void initShareSdks(final Context context) {
        XhsShareGlobalConfig globalConfig = new XhsShareGlobalConfig();
        globalConfig.setClearCacheWhenShareComplete(true);
        // The authority is the package name plus .fileprovider, so package com.example.app gives
        // com.example.app.fileprovider, and the SDK hands files to the other app through the
        // FileProvider of that name.
        globalConfig.setFileProviderAuthority(context.getPackageName() + ".fileprovider");
        globalConfig.setEnableLog(true);
        // Any exception thrown during registration is swallowed so that Weibo registration on the
        // last line still runs; success or failure reported later only reaches the log.
        try {
            XhsShareSdk.registerApp(context, "YOUR_XHS_APP_KEY", globalConfig, new XhsShareRegisterCallback() {
                @Override
                public void onError(int code, String message, Exception e) {
                    Logger2.error("ShareUtil", "onError: 小红书" , e);
                }

                @Override
                public void onSuccess() {
                    Logger2.info("ShareUtil", "onSuccess: 小红书");
                }
            });
        } catch (Exception e) {
        }
        WeiboManager.register(context);
    }
    
    /**
     * Builds the shared instance on the first call and returns it afterwards; the application
     * context from AppContext is used instead of the context argument.
     */
    public static synchronized ShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtil(AppContext.getInstance().getContext());
        }
        return instance;
    }
    /**
     * Shares one image to a WeChat chat or the timeline. The install probe uses a fresh handle
     * with no app id and treats any Throwable as not installed, which leads to a toast and a
     * not-installed report. From Android 11 (API 30, VERSION_CODES.R) the scoped path is taken,
     * and earlier versions take the legacy path.
     */
    public void shareWeixinImage(Activity context, String url, String imagePath, boolean isShareToTimeline, ShareListener listener) {
        if (this.wxApi == null) {
            Logger2.debug("ShareUtil", "failed to share, context is null.");
            return;
        }
        boolean installed = false;
        try {
            installed = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
        } catch (Exception e) {
            installed = false;
        } catch (Throwable th) {
            installed = false;
        }
        if (installed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                shareImageScoped(context, url, imagePath, isShareToTimeline, listener);
            } else {
                shareImageLegacy(context, url, imagePath, isShareToTimeline, listener);
            }
        } else {
            ToastUtils.showToastOnMain(context, "该手机未安装微信");
            reportNotInstalled("微信");
        }
    }
    /**
     * url wins over imagePath. A non-empty url is downloaded and saved first, and the send happens
     * in the DownloadUtil callback; a non-empty imagePath is sent by path with no thumbnail. When
     * both are empty nothing is sent and the listener is never called.
     */
    public final void shareImageScoped(Activity context, String url, String imagePath, boolean isShareToTimeline, ShareListener listener) {
        if (!TextUtils.isEmpty(url)) {
            DownloadUtil.downloadAndSaveImage(url, (parsedImagePath, parsedImageUri) -> sendWeixinImage(context, isShareToTimeline, listener, parsedImagePath, parsedImageUri));
        } else if (!TextUtils.isEmpty(imagePath)) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(imagePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
            sendReq.transaction = buildTransactionId("img");
            sendReq.message = msg;
            // Timeline posts to the moments feed; otherwise the message goes to a chat session
            // that the user picks in WeChat.
            sendReq.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(sendReq);
            if (listener != null) listener.onShareSuccess();
        }
    }

    /**
     * Builds the request once a download has finished: a non-empty saved path is passed by path,
     * otherwise the bundled share_icon bitmap is embedded as the image itself.
     */
    private void sendWeixinImage(Activity context, boolean isShareToTimeline, ShareListener listener, String imagePath, Uri imageUri) {
        WXImageObject imageObject;
        if (!TextUtils.isEmpty(imagePath)) {
            imageObject = new WXImageObject();
            imageObject.setImagePath(imagePath);
        } else {
            Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
            imageObject = new WXImageObject(thumbBmp);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = buildTransactionId("img");
        sendReq.message = msg;
        sendReq.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(sendReq);
        if (listener != null) listener.onShareSuccess();
    }

    /**
     * Route for versions before Android 11. A url is loaded at full size with Glide and the image
     * bytes are embedded in the message along with a JPEG thumbnail. A local path is sent by path,
     * and the file is decoded only to build the thumbnail. With both empty nothing happens.
     */
    public final void shareImageLegacy(final Activity context, String url, String imagePath, final boolean isShareToTimeline, final ShareListener listener) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(AppContext.getInstance().getContext())
                    .asBitmap()
                    .load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // bitmap falls back to the bundled icon when Glide hands over null,
                            // and the thumbnail below is built from this fallback.
                            Bitmap bitmap = resource != null ? resource : BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);

                            // Scale the shared image to at most 720 * 1280
                            byte[] imageBytes = ImageUtils2.compressToSampleSize(resource, 720f, 1280f);
                            WXImageObject imageObject = new WXImageObject(imageBytes);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;

                            // Thumbnail is 120 pixels wide, with a height from the aspect ratio
                            // capped at 120, and is then encoded as JPEG at full quality.
                            Bitmap thumbBmp = ShareUtil.this.createThumbnail(bitmap);
                            msg.thumbData = compressJpeg(thumbBmp);

                            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
                            sendReq.transaction = ShareUtil.this.buildTransactionId("img");
                            sendReq.message = msg;
                            sendReq.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                            wxApi.sendReq(sendReq);
                            if (listener != null) listener.onShareSuccess();
                        }

                        // A failed load is routed through onResourceReady with the bundled icon,
                        // so a share still goes out with the default image and success is still
                        // reported.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            onResourceReady(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon), null);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // no-op
                        }
                    });
        } else if (!TextUtils.isEmpty(imagePath)) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(imagePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // The file is decoded here only for the thumbnail; the full image travels by path.
            Bitmap srcBmp = BitmapFactory.decodeFile(imagePath);
            Bitmap thumbBmp = createThumbnail(srcBmp);
            msg.thumbData = compressJpeg(thumbBmp);

            SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
            sendReq.transaction = buildTransactionId("img");
            sendReq.message = msg;
            sendReq.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(sendReq);
            if (listener != null) listener.onShareSuccess();
        }
    }

    /**
     * Convenience for a remote image: it passes null as the local path so the url branch is taken.
     */
    public void shareWeixinImageUrl(Activity context, String url, boolean isShareToTimeline, ShareListener listener) {
        shareWeixinImage(context, url, null, isShareToTimeline, listener);
    }

    /**
     * Same as shareMiniProgram, with the bundled share_icon as the fallback thumbnail resource.
     */
    public void shareMiniProgramWithDefaultIcon(Activity context, String webpageUrl, String path, String userName, String title, String thumbnailUrl, ShareListener listener) {
        int bitmap = R.drawable.share_icon;
        shareMiniProgram(context, webpageUrl, path, userName, title, thumbnailUrl, bitmap, listener);
    }

    /**
     * Same as shareMiniProgram with no listener, so nobody is told about success.
     */
    public void shareMiniProgramWithoutListener(Activity context, String webpageUrl, String path, String userName, String title, String thumbnailUrl, int bitmap) {
        shareMiniProgram(context, webpageUrl, path, userName, title, thumbnailUrl, bitmap, null);
    }

    /**
     * Shares a mini-program card to a WeChat chat after the same install check as the other WeChat
     * shares. It fills the mini-program object and the title, then sends either after Glide has
     * loaded thumbnailUrl or straight away with the resource named by bitmap as the thumbnail.
     * bitmap is a drawable resource id, not a Bitmap.
     */
    public void shareMiniProgram(Activity context, String webpageUrl, String path, String userName, String title, String thumbnailUrl, int bitmap, ShareListener listener) {
        boolean isWXAppInstalled;
        if (this.wxApi == null) {
            Logger2.debug("ShareUtil", "failed to share, context is null.");
            return;
        }
        try {
            isWXAppInstalled = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
        } catch (Exception e) {
            isWXAppInstalled = false;
        } catch (Throwable th) {
            isWXAppInstalled = false;
        }
        if (isWXAppInstalled) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = webpageUrl;
            // The preview build is used only when the app is debuggable and the config is on the
            // test or preview environment; every other case shares the release mini program.
            miniProgramObj.miniprogramType = AppInstallChecker.isDebuggable() ? AppConfig.getInstance().isTestEnv() || AppConfig.getInstance().isPreviewEnv() ? WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW : WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE : WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
            miniProgramObj.path = path;
            miniProgramObj.withShareTicket = false;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            // The title doubles as the description.
            msg.description = title;
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Glide.with(AppContext.getInstance().getContext())
                        .asBitmap()
                        .load(thumbnailUrl)
                        .override(Target.SIZE_ORIGINAL)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    Bitmap srcBmp = resource;
                                    // Limit of 128 KB (131072 bytes) for the thumbnail.
                                    // compressToLimit lowers JPEG quality in steps of 10 and
                                    // returns oversize bytes if even quality 0 is too large. The
                                    // length check below catches that case, logs share_min_error
                                    // and swaps in the fallback resource at full quality.
                                    final int maxThumbSize = 128 * 1024;
                                    byte[] thumbBytes = compressToLimit(srcBmp, maxThumbSize);
                                    if (thumbBytes.length > maxThumbSize) {
                                        Analytics.getInstance().trackPf("share", "share_min_error");
                                        Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
                                        msg.thumbData = compressJpeg(thumbBmp);
                                    } else {
                                        msg.thumbData = thumbBytes;
                                    }
                                } else {
                                    // A null resource also falls back to the resource-id
                                    // thumbnail.
                                    Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
                                    msg.thumbData = compressJpeg(thumbBmp);
                                }
                                sendMiniProgram(msg);
                                if (listener != null) {
                                    listener.onShareSuccess();
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
                                msg.thumbData = compressJpeg(thumbBmp);
                                sendMiniProgram(msg);
                                if (listener != null) {
                                    listener.onShareSuccess();
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
                                msg.thumbData = compressJpeg(thumbBmp);
                                sendMiniProgram(msg);
                                if (listener != null) {
                                    listener.onShareSuccess();
                                }
                            }
                        });
            } else {
                // 当没有提供缩略图URL时，使用默认图标
                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
                msg.thumbData = compressJpeg(thumbBmp);
                sendMiniProgram(msg);
                if (listener != null) {
                    listener.onShareSuccess();
                }
            }
        } else {
            ToastUtils.showToastOnMain(context, "该手机未安装微信");
            reportNotInstalled("微信");
        }
    }

    /**
     * Shares text with remote images to Weibo. The app must be installed and context non-null.
     * With a stored token the share starts at once. Otherwise isWeiboLogin is set and
     * WeiboManager.authorize runs with a listener whose onReady restarts the share through
     * retryWeiboImageShare, using the captured finalContext.
     */
    public void shareWeiboImages(Activity context, String content, ArrayList<String> imageUrls, ShareListener listener) {
        if (!AppInstallChecker.isWeiboInstalled(AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("请安装新浪微博客户端");
            reportNotInstalled("微博");
            return;
        }
                if (context == null) {
                                // 为了避免 context 为空的问题
                                return;
                            }
                if (WeiboManager.isAuthorized()) {
                    // 已经获取 token，直接发起微博分享
                    sendWeiboImageShare(context, content, imageUrls, listener);
                } else {
                    AppConfig.getInstance().isWeiboLogin = true;

                    Activity finalContext = context;
                    WeiboManager.authorize(context, new ShareListener() {
                        @Override
                        public void onReady() {
                            // 授权成功后重新发起微博分享
                            retryWeiboImageShare(finalContext, content, imageUrls, listener);
                        }

                        // Success and cancel on the authorization listener are forwarded to
                        // ListenerRegistry with this listener as the argument; errors are ignored.
                        @Override
                        public void onShareSuccess() {
                            ListenerRegistry.notifyListener(this);
                        }

                        @Override
                        public void onCancel() {
                            ListenerRegistry.removeListener(this);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                        }
                    });
                }
    }

    /**
     * Same flow as shareWeiboImages, but for images already on the device: entries are parsed into
     * Uris with no download, and the retry after authorization goes through retryWeiboUriShare.
     */
    public void shareWeiboUris(Activity context, String content, ArrayList<String> imagePaths, ShareListener listener) {
        if (!AppInstallChecker.isWeiboInstalled(AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("请安装新浪微博客户端");
            reportNotInstalled("微博");
            return;
        }
        if (context == null) {
            // 为了避免 context 为空的问题
            return;
        }
        if (WeiboManager.isAuthorized()) {
            // 已经获取 token，直接发起微博分享
            sendWeiboUriShare(context, content, imagePaths, listener);
        } else {
            AppConfig.getInstance().isWeiboLogin = true;

            Activity finalContext = context;
            WeiboManager.authorize(context, new ShareListener() {
                @Override
                public void onReady() {
                    // 授权成功后重新发起微博分享
                    retryWeiboUriShare(finalContext, content, imagePaths, listener);
                }

                @Override
                public void onShareSuccess() {
                    ListenerRegistry.notifyListener(this);
                }

                @Override
                public void onCancel() {
                    ListenerRegistry.removeListener(this);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Shares a web page with no listener.
     */
    public void shareWebpage(Activity context, String url, String title, String summary, String thumbnailUrl, boolean isShareToTimeline) {
        shareWebpageWithListener(context, url, title, summary, thumbnailUrl, isShareToTimeline, null);
    }

    /**
     * Builds a webpage message after the WeChat install check. With a thumbnailUrl the send waits
     * for Glide; without one the bundled icon becomes the thumbnail and the send happens at once.
     * Every path that sends ends with sendWebpage followed by onShareSuccess.
     */
    public void shareWebpageWithListener(final Activity context, String url, String title, String summary, String thumbnailUrl, final boolean isShareToTimeline, final ShareListener listener) {
        boolean isWXAppInstalled;
        if (this.wxApi == null) {
            Logger2.debug("ShareUtil", "failed to share, context is null.");
            return;
        }
        try {
            isWXAppInstalled = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
        } catch (Exception e) {
            isWXAppInstalled = false;
        } catch (Throwable th) {
            isWXAppInstalled = false;
        }
        if (!isWXAppInstalled) {
            ToastUtils.showToastOnMain(context, "该手机未安装微信");
            reportNotInstalled("微信");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        Log.d("ShareUtil", "shareToMoments: text:  " + summary + "shareTitle:" + title);
        msg.title = title;
        msg.description = summary;
        // Glide is asked for thumbSize pixels with a center crop, and the result is scaled again
        // to thumbSize by thumbSize, so the default of 150 gives a 150 by 150 JPEG at full
        // quality.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(AppContext.getInstance().getContext()).asBitmap().load(thumbnailUrl).override(this.thumbSize)).centerCrop()).into(new CustomTarget<Bitmap>() {
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> formatTransition) {
                    if (bitmap != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ShareUtil.this.thumbSize, ShareUtil.this.thumbSize, true);
                        msg.thumbData = ShareUtil.compressJpeg(scaledBitmap);
                    } else {
                        Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
                        msg.thumbData = ShareUtil.compressJpeg(thumbBmp);
                    }
                    sendWebpage(isShareToTimeline, msg);
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
                    msg.thumbData = ShareUtil.compressJpeg(thumbBmp);
                    sendWebpage(isShareToTimeline, msg);
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
                    msg.thumbData = ShareUtil.compressJpeg(thumbBmp);
                    sendWebpage(isShareToTimeline, msg);
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                }
            });
            // Returns here because the send happens in the Glide callback; falling through would
            // send a second message with the icon thumbnail.
            return;
        }
        Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
        msg.thumbData = compressJpeg(thumbBmp);
        sendWebpage(isShareToTimeline, msg);
        if (listener != null) {
            listener.onShareSuccess();
        }
    }
    /**
     * Mini-program cards always go to a chat session, never the timeline, under a
     * miniProgram-prefixed transaction id.
     */
    public final void sendMiniProgram(WXMediaMessage msg) {
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = buildTransactionId("miniProgram");
        sendReq.message = msg;
        sendReq.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(sendReq);
    }
    /**
     * Sends a prepared webpage message to the timeline or to a chat session, under a
     * webpage-prefixed transaction id.
     */
    public final void sendWebpage(boolean isShareToTimeline, WXMediaMessage msg) {
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = buildTransactionId("webpage");
        sendReq.message = msg;
        sendReq.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(sendReq);

    }
    /**
     * Trigger Weibo share after authorization.
     */
    public static void retryWeiboImageShare(Activity context, String content, ArrayList<String> imageUrls, ShareListener listener) {
        sendWeiboImageShare(context, content, imageUrls, listener);
    }

    /**
     * Restarts a device-path Weibo share once authorization reports ready.
     */
    public static void retryWeiboUriShare(Activity context, String content, ArrayList<String> imagePaths, ShareListener listener) {
        sendWeiboUriShare(context, content, imagePaths, listener);
    }

    /**
     * Shares an image note to Xiaohongshu. If the app is missing, the miss is reported and a toast
     * is shown. Each url becomes an image resource, the note goes to the SDK and then the share
     * callback is set. An empty or null list only shows a failure toast. onError maps to onCancel,
     * onError2 goes to XhsCallbackHelper, and onSuccess maps to onShareSuccess.
     */
    public void shareXhsNote( String title, String content, ArrayList<String> imageUrls, ShareListener listener) {
        if (!AppInstallChecker.isXiaohongshuInstalled(AppContext.getInstance().getContext())) {
            reportNotInstalled("小红书");
            ToastUtils.showToastAsync("请安装小红书客户端");
            return;
        }

        XhsNote note = new XhsNote();
        note.setTitle(title);
        note.setContent(content);
        List<XhsImageResourceBean> images = new ArrayList<>();
        if (!CollectionUtils.isEmpty(imageUrls)) {
            for (String imageUrl : imageUrls) {
                images.add(XhsImageResourceBean.fromUrl(imageUrl));
            }
            XhsImageInfo imageInfo = new XhsImageInfo(images);
            note.setImageInfo(imageInfo);
            XhsShareSdk.shareNote(AppContext.getInstance().getContext(), note);
            // An exception while setting the callback is also reported to the listener as a
            // cancel.
            try {
                XhsShareSdk.setShareCallback(new XhsShareCallback() {
                    @Override
                    public void onError(String appChannel, int errorCode, String errorMsg, Throwable throwable) {
                        Log.i("xhs", "onError: 分享失败!! " + appChannel + " " + errorCode + " " + errorMsg + " " + throwable);
                        if (listener != null) listener.onCancel();
                    }

                    @Override
                    public void onError2(String appChannel, int errorCode, int errorLevel, String errorMsg, Throwable throwable) {
                        XhsCallbackHelper.handleError2(this, appChannel, errorCode, errorLevel, errorMsg, throwable);
                    }

                    @Override
                    public void onSuccess(String appChannel) {
                        // 分享成功
                        Log.i("xhs", "onSuccess: 分享成功！！！");
                        if (listener != null) {
                            listener.onShareSuccess();
                        }
                    }
                });
            } catch (Exception e) {
                if (listener != null) listener.onCancel();
            }
        } else {
            ToastUtils.showToastAsync("分享失败");
        }
    }

    /**
     * Video variant. It needs the app installed and a non-empty videoUrl, otherwise it shows a
     * toast and shares nothing; coverUrl is passed through unchecked. Errors only reach the log or
     * XhsCallbackHelper, so the listener only ever hears about success.
     */
    public void shareXhsVideo(String title, String content, String videoUrl, String coverUrl, ShareListener listener) {
        if (!AppInstallChecker.isXiaohongshuInstalled(AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("请安装小红书客户端");
            return;
        }

        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showToastAsync("分享失败");
            return;
        }

        XhsNote note = new XhsNote();

        note.setTitle(title);
        note.setContent(content);

        XhsVideoResourceBean videoResource = XhsVideoResourceBean.fromUrl(videoUrl);
        // The cover image is built from coverUrl in the same way as the note images.
        XhsImageResourceBean coverImage = XhsImageResourceBean.fromUrl(coverUrl);
        XhsVideoInfo videoInfo = new XhsVideoInfo(videoResource, coverImage);
        note.setVideoInfo(videoInfo);

        XhsShareSdk.shareNote(AppContext.getInstance().getContext(), note);

        try {
            XhsShareSdk.setShareCallback(new XhsShareCallback() {
                @Override
                public void onError(String appChannel, int errorCode, String errorMsg, Throwable throwable) {
                    Log.i("xhs", "onError: 分享失败!! " + appChannel + " " + errorCode + " " + errorMsg + " " + throwable);
                }

                @Override
                public void onError2(String appChannel, int errorCode, int errorLevel, String errorMsg, Throwable throwable) {
                    XhsCallbackHelper.handleError2(this, appChannel, errorCode, errorLevel, errorMsg, throwable);
                }

                @Override
                public void onSuccess(String appChannel) {
                    // 分享成功
                    Log.i("xhs", "onSuccess: 分享成功！！！");
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Shares text plus remote images to Weibo, sending only the text when there are no urls.
     * Otherwise each url is downloaded in parallel, and each callback writes its Uri into the slot
     * for its index and counts the latch down. A new thread waits on the latch, then moves to the
     * UI thread to send, so the images keep the order of imageUrls whatever order the downloads
     * finish in.
     */
    public static void sendWeiboImageShare(Activity context, String content, ArrayList<String> imageUrls, ShareListener listener) {

        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        multiMessage.textObject = textObject;

        if (CollectionUtils.isEmpty(imageUrls)) {
            // 没有图片，只分享文字
            WeiboManager.shareToWeibo(context, multiMessage, false, listener);
            return;
        }

        // Filling with nulls gives the list its final size so set(index) works in any finishing
        // order; for 3 urls the list starts as [null, null, null] and the latch at 3.
        ArrayList<Uri> imageUris = new ArrayList<>(Collections.nCopies(imageUrls.size(), null));
        CountDownLatch latch = new CountDownLatch(imageUrls.size());
        for (int i = 0; i < imageUrls.size(); i++) {
            // index copies i because the lambda needs an effectively final value.
            int index = i;
            DownloadUtil.downloadAndSaveImage(imageUrls.get(i), (parsedImagePath, parsedImageUri) -> {
                storeParsedUri(imageUris, index, latch, parsedImagePath, parsedImageUri);
            });
        }
        // Waiting on a separate thread keeps latch.await off the calling thread, which may be the
        // UI thread.
        new Thread(() -> awaitAndSendWeibo(latch, context, imageUris, multiMessage, listener)).start();
    }

    /**
     * Stores the parsed saved path at its slot. countDown sits in finally so that a parse failure
     * still releases the waiter, leaving that slot null.
     */
    public static void storeParsedUri(ArrayList<Uri> imageUris, int index, CountDownLatch latch, String parsedImagePath, Uri parsedImageUri) {
        try {
            imageUris.set(index, Uri.parse(parsedImagePath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            latch.countDown();
        }
    }

    /**
     * Blocks until every download has reported, then posts the send to the UI thread of context.
     * If the wait is interrupted, the stack trace is printed and nothing is sent.
     */
    public static void awaitAndSendWeibo(CountDownLatch latch, Activity context, ArrayList<Uri> imageUris, WeiboMultiMessage multiMessage, ShareListener listener) {
        try {
            latch.await();
            context.runOnUiThread(() -> sendWeiboMultiImage(imageUris, multiMessage, context, listener));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the collected Uris as a multi-image object and sends; awaitAndSendWeibo calls it on
     * the UI thread.
     */
    public static void sendWeiboMultiImage(ArrayList<Uri> imageUris, WeiboMultiMessage multiMessage, Activity context, ShareListener listener) {
            MultiImageObject imageObject = new MultiImageObject();
            imageObject.imageList = imageUris;
            multiMessage.multiImageObject = imageObject;
            WeiboManager.shareToWeibo(context, multiMessage, false, listener);
    }

    /**
     * Device-path variant: there is no download, so paths are parsed straight into Uris and the
     * send is posted to the UI thread; with no paths only the text is sent.
     */
    public static void sendWeiboUriShare(Activity context, String content, ArrayList<String> imagePaths, ShareListener listener) {

        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        multiMessage.textObject = textObject;

        if (CollectionUtils.isEmpty(imagePaths)) {
            WeiboManager.shareToWeibo(context, multiMessage, false, listener);
            return;
        }

        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String imagePath : imagePaths) {
            imageUris.add(Uri.parse(imagePath));
        }

        context.runOnUiThread(() -> {
            sendWeiboImageList(imageUris, multiMessage, context, listener);
        });

    }

    /**
     * Same as sendWeiboMultiImage, used by the device-path share.
     */
    public static void sendWeiboImageList(ArrayList<Uri> imageUris, WeiboMultiMessage multiMessage, Activity context, ShareListener listener) {
            MultiImageObject imageObject = new MultiImageObject();
            imageObject.imageList = imageUris;
            multiMessage.multiImageObject = imageObject;
            WeiboManager.shareToWeibo(context, multiMessage, false, listener);
    }


    /**
     * Prefix followed by the current epoch milliseconds, so img gives img plus the millisecond
     * count, and null gives the bare count. Two calls with the same prefix in the same millisecond
     * produce the same id.
     */
    public final String buildTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }

    }

    /**
     * Encodes as JPEG from quality 100 and, while the bytes exceed maxBytes, retries at 90, 80 and
     * so on down to 0, so there are at most 11 encodings. The last result is returned even when
     * still over the limit, leaving the size check to the caller.
     */
    public final byte[] compressToLimit(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.toByteArray().length > maxBytes && quality > 0) {
            output.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output.toByteArray();
    }

    /**
     * Encodes at JPEG quality 100 with no size limit; the try around close is there because close
     * declares IOException.
     */
    public static byte[] compressJpeg(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fixes the width at 120 and derives the height from the aspect ratio, capped at 120. A 1000
     * by 500 source has ratio 2.0 and gives 120 by 60. A 500 by 1000 source has ratio 0.5 and
     * height 240, capped to 120, so the result is 120 by 120.
     */
    public final Bitmap createThumbnail(Bitmap src) {
        int targetMaxWidth = 120;
        int targetMaxHeight = 120;
        float srcRatio = (float) src.getWidth() / src.getHeight();
        int height = (int) (targetMaxWidth / srcRatio);
        return Bitmap.createScaledBitmap(src, Math.min(targetMaxWidth, targetMaxWidth), Math.min(height, targetMaxHeight), true);
    }

}
