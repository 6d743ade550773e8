/*
 * Three share flows for the chat messages listed in ChatDataUtil's pendingLinks: a generated
 * image, a link that is copied or sent as a web page, and a mini program card. Each flow gathers
 * the selected chat ids and keeps those found as ChatRightData in the adapter's items, in adapter
 * order. It sends them to the server and finishes in asynchronous callbacks. Completion is
 * reported through shareListener.onError, with a type and cover URL in the image flow and two
 * nulls in the others. Two flows show the shared LoadingDialogManager dialog before a request and
 * dismiss it in the callbacks.
 */
package app.chat.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.ShareData;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.AssistantDataSource;

import app.home.ClipboardUtils;
import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.ShareUtil;
import app.util.ToastUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShareHelper {
    /**
     * Makes two chained requests. getShareContent returns a short_url, then getShareImg is asked
     * for an image of shareDomain plus that short_url, and a cover_url in the reply goes to the
     * listener with the save-image type. The loading dialog is shown only before the second
     * request. A failure of the first request just dismisses it, with no toast.
     */
    public static void shareAsImage(Activity activity, ShareUtil.ShareListener shareListener) {
        ChatDataUtil chatDataUtil = ChatDataUtil.getInstance(activity);
        if (chatDataUtil == null) {
            ToastUtils.showToastOnMain(activity, "下载失败");
            return;
        }
        // The LinkedHashSets drop duplicate chatIds and keep insertion order. preIds keeps only
        // the selected ids that also appear as ChatRightData in the adapter's items, and it follows
        // the adapter's order, not the selection order.
        LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
        LinkedHashSet<String> preIds = new LinkedHashSet<>();
        // With nothing pending, preIds stays empty and the request body is just {} with no
        // history_ids.
        if (!CollectionUtils.isEmpty(chatDataUtil.pendingLinks)) {
            for (ChatData chat : chatDataUtil.pendingLinks) {
                selectedIds.add(chat.chatId);
            }
            // adapter itself must be non-null here; only its items list is checked.
            if (chatDataUtil.adapter.getItems() != null) {
                List<Object> listData = chatDataUtil.adapter.getItems();
                if (!CollectionUtils.isEmpty(listData)) {
                    for (Object item : listData) {
                        if (item != null && item instanceof ChatRightData) {
                            ChatData itemData = (ChatRightData) item;
                            if (selectedIds.contains(itemData.chatId)) {
                                preIds.add(itemData.chatId);
                            }
                        }
                    }
                }
            }

        }
        JSONObject params = new JSONObject();
        try {
            if (!CollectionUtils.isEmpty(preIds)) {
                JSONArray jsonArray = new JSONArray();
                for (String id : preIds) {
                    // Empty ids are skipped, so history_ids can be an empty array.
                    if (!TextUtils.isEmpty(id))
                        jsonArray.put(id);
                }
                params.put("history_ids", jsonArray);
            }
        } catch (Exception e) {
        }
        AMServer.getShareContent(params.toString(), new AMRetrofitCallback() {
            @Override
            public void failed(int errCode, String errMsg) {
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void success(Object info) {
                handleShareData((ShareData) info);
            }


            // Nothing happens, not even a toast, when the reply is null or has no short_url.
            private void handleShareData(ShareData data) {
                if (data != null && !TextUtils.isEmpty(data.short_url)) {
                    JSONObject paramsURL = new JSONObject();
                    try {
                        // No separator is added, so the link is shareDomain followed directly by
                        // short_url.
                        paramsURL.put("url", AppConfig.getInstance().shareDomain + data.short_url);
                    } catch (Exception e) {
                    }

                    LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(), "生成中...");
                    AMServer.getShareImg(paramsURL.toString(), new AMRetrofitCallback() {

                        @Override
                        public void success(Object info) {
                            // The inner handleShareData shadows the outer one, so this call
                            // resolves to the method below and does not call the outer one again.
                            handleShareData((ShareData) info);
                        }

                        @Override
                        public void failed(int errCode, String errMsg) {
                            LoadingDialogManager.getInstance().dismiss();
                            ToastUtils.showToastOnMain(activity, "生成失败");
                        }

                        private void handleShareData(ShareData data) {
                            // The dialog is dismissed first so that it closes even when the reply
                            // has no cover_url, in which case the listener is not called.
                            LoadingDialogManager.getInstance().dismiss();
                            if (data != null && !TextUtils.isEmpty(data.cover_url)) {
                                Map<String, String> map = new HashMap();
                                map.put("ct", "pic");
                                map.put("ctvl", "index_glm4");
                                Analytics.getInstance().trackClickWithParams("share", map);
                                shareListener.onError("share_type_save_img", data.cover_url);
                            }
                        }
                    });


                }


            }

        });
    }

    /**
     * text must be non-null. Text of up to 20 characters is kept whole and the arrow suffix is
     * added. Longer text is cut to its first 20 characters plus "... " before the suffix; for
     * example, a 25-character text keeps only characters 0 to 19.
     */
    public static String buildShareTitle(String text) {
        if (text.length() <= 20) {
            text = text + "→" + "点击查看智启的回答";
        } else {
            text = text.substring(0, 20) + "... "
                    + "→" + "点击查看智启的回答";
        }
        return text;
    }

    /**
     * Fetches a short_url for the selected messages. With shareType2Link it copies the title and
     * link to the clipboard; otherwise it shares the link as a web page through ShareUtil, passing
     * fromWechat, which also picks the analytics ct value. Without a ChatDataUtil the request
     * still goes out with a {} body. A failed request does nothing.
     */
    public static void shareChatLink(Activity activity, boolean fromWechat, boolean shareType2Link, boolean checkedFlag, ShareUtil.ShareListener shareListener) {
        ChatDataUtil chatDataUtil = ChatDataUtil.getInstance(activity);
        LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
        LinkedHashSet<String> preIds = new LinkedHashSet<>();
        String shareTitle = null;
        if (chatDataUtil != null) {
            if (!CollectionUtils.isEmpty(chatDataUtil.pendingLinks)) {
                for (ChatData chat : chatDataUtil.pendingLinks) {
                    selectedIds.add(chat.chatId);
                    // The title comes from the first pending ChatRightData in pendingLinks order:
                    // its text, else its imgUrl, else fileModel's URL. fileModel must therefore be
                    // non-null when text and imgUrl are both empty.
                    if (TextUtils.isEmpty(shareTitle) && chat instanceof ChatRightData) {
                        String shareText = !TextUtils.isEmpty(chat.text) ? chat.text : (!TextUtils.isEmpty(chat.imgUrl) ? chat.imgUrl : chat.fileModel.getFileUrl());
                        shareTitle = buildShareTitle(shareText);
                    }
                }

                // adapter is expected to be non-null here as well, and only getItems() is checked.
                if (ChatDataUtil.getInstance(activity) != null && ChatDataUtil.getInstance(activity).adapter.getItems() != null) {
                    List<Object> listData = ChatDataUtil.getInstance(activity).adapter.getItems();
                    if (!CollectionUtils.isEmpty(listData)) {
                        for (Object item : listData) {
                            if (item != null && item instanceof ChatRightData) {
                                ChatData itemData = (ChatRightData) item;
                                if (selectedIds.contains(itemData.chatId)) {
                                    preIds.add(itemData.chatId);
                                }
                            }
                        }
                    }
                }


            }
        }
        // shareTitle is reassigned above, so the anonymous callback needs this effectively final
        // copy.
        String finalShareTitle = shareTitle;
        JSONObject params = new JSONObject();
        try {
            if (!CollectionUtils.isEmpty(preIds)) {
                JSONArray jsonArray = new JSONArray();
                for (String id : preIds) {
                    if (!TextUtils.isEmpty(id))
                        jsonArray.put(id);
                }
                params.put("history_ids", jsonArray);
            }
        } catch (Exception e) {
        }
        AMServer.getShareContent(params.toString(), new AMRetrofitCallback() {
            @Override
            public void failed(int errCode, String errMsg) {

            }

            @Override
            public void success(Object info) {
                handleShareData(((ShareData) info));
            }

            private void handleShareData(ShareData data) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.short_url)) {
                        if (shareType2Link) {
                            // The clipboard text is the title, a newline, then the link; without a
                            // title it is the link alone.
                            ClipboardUtils.copyToClipboard(activity, (TextUtils.isEmpty(finalShareTitle) ? "" : finalShareTitle + "\n") + AppConfig.getInstance().shareDomain + data.short_url);
                            ToastUtils.showToastOnMain(activity, "复制成功");
                            Map<String, String> map = new HashMap();
                            map.put("ct", "copy_link");
                            map.put("ctvl", "index_glm4");
                            Analytics.getInstance().trackClickWithParams("share", map);
                        } else {
                            Map<String, String> map = new HashMap();
                            if (fromWechat) {
                                map.put("ct", "friends");
                            } else {
                                map.put("ct", "wechat");
                            }
                            map.put("ctvl", "index_glm4");
                            Analytics.getInstance().trackClickWithParams("share", map);
                            ShareUtil.getInstance(activity).shareWebpage(activity, AppConfig.getInstance().shareDomain + data.short_url, finalShareTitle, "", null, fromWechat);
                        }
                        // The listener is told after either branch. A null reply or an empty
                        // short_url skips it.
                        shareListener.onError(null, null);
                    }
                }
            }

        });
    }

    /**
     * Asks AssistantDataSource for a share of agentId, sending the selected ids and a botFrom
     * marker, then opens a mini program share. A reply is used only when its short URL is
     * non-empty and its media type is miniprogram.
     */
    public static void shareMiniProgram(Activity activity, String agentId, ShareUtil.ShareListener shareListener) {
        ChatDataUtil chatDataUtil = ChatDataUtil.getInstance(activity);
        if (chatDataUtil == null) {
            ToastUtils.showToastOnMain(activity, "分享失败");
            return;
        }
        LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
        LinkedHashSet<String> preIds = new LinkedHashSet<>();
        if (!CollectionUtils.isEmpty(chatDataUtil.pendingLinks)) {
            String shareText = null;
            for (ChatData chat : chatDataUtil.pendingLinks) {
                selectedIds.add(chat.chatId);
                if (TextUtils.isEmpty(shareText) && chat instanceof ChatRightData) {
                    shareText = !TextUtils.isEmpty(chat.text) ? chat.text : (!TextUtils.isEmpty(chat.imgUrl) ? chat.imgUrl : chat.fileModel.getFileUrl());
                    shareText = buildShareTitle(shareText);
                }
            }
            if (chatDataUtil.adapter.getItems() != null) {
                List<Object> listData = ChatDataUtil.getInstance(activity).adapter.getItems();
                if (!CollectionUtils.isEmpty(listData)) {
                    for (Object item : listData) {
                        if (item != null && item instanceof ChatRightData) {
                            ChatData itemData = (ChatRightData) item;
                            if (selectedIds.contains(itemData.chatId)) {
                                preIds.add(itemData.chatId);
                            }
                        }
                    }
                }
            }
        }
        // Unlike in the other flows, the id array is always sent, and it is empty when nothing is
        // selected.
        JSONArray jsonArray = new JSONArray();
        JSONObject params = new JSONObject();
        try {
            if (!CollectionUtils.isEmpty(preIds)) {
                for (String id : preIds) {
                    if (!TextUtils.isEmpty(id))
                        jsonArray.put(id);
                }
            }
            params.put("botFrom", "weChatFriends");
        } catch (Exception e) {
        }
        // Every callback path dismisses this dialog first.
        LoadingDialogManager.getInstance().showWithMessage(activity.getFragmentManager(), "分享中...");
        AssistantDataSource.INSTANCE.getAgentContentShare(agentId, jsonArray, params, new AMRetrofitCallback() {
            @Override
            public void success(Object info) {
                handleShareData(((AssistantShareData) info));
            }

            private void handleShareData(@Nullable AssistantShareData shareData) {
                LoadingDialogManager.getInstance().dismiss();
                if (shareData == null) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "分享失败，请重试");
                    return;
                }
                String shortUrl = shareData.getShortUrl();
                if (TextUtils.isEmpty(shortUrl)) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "分享失败，请重试");
                    return;
                }
                String title = shareData.getDescription();
                // A short URL without an http prefix is treated as a path and prefixed with
                // shortDomain, which is a different field from the shareDomain used by the other
                // flows.
                if (!shortUrl.startsWith("http")) {
                    shortUrl = String.format("%s%s", AppConfig.getInstance().shortDomain, shortUrl);
                }
                String share_logo = shareData.getShareLogo();
                String media_type = shareData.getMedia_type();
                String path = shareData.getPath();
                // TextUtils.equals returns false for a null media type, so a missing type also
                // fails.
                if (!TextUtils.equals(media_type, "miniprogram")) {
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "分享失败，请重试");
                    return;
                }
                String cover_url = shareData.getCover_url();
                // cover_url is used when non-empty; otherwise share_logo is used.
                ShareUtil.getInstance(activity).shareMiniProgramWithoutListener(activity, shortUrl, path, "", title, (!TextUtils.isEmpty(cover_url) ? cover_url : share_logo), R.drawable.share_chat_content_icon);
                // Only this success path and failed() notify the listener. The early returns above
                // only show a toast.
                shareListener.onError(null, null);
            }

            @Override
            public void failed(int errCode, String errMsg) {
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "分享失败，请重试");
                shareListener.onError(null, null);
            }
        });
    }
}
