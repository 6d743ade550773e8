/*
 * Turns a tapped home-screen banner into an action. navigateWithLogin is the gated entry: when the
 * banner needs login, it asks LoginParamsStore for a login and continues only on success;
 * otherwise it goes straight to handleClick. navigate is a plain pass-through. handleClick
 * branches on the banner's numeric type. It opens a web page, hands text back to the chat
 * listener, starts an agent screen with a JSON payload, opens a fixed screen, or opens a community
 * post, and several branches then report the click through Analytics.
 */
package app.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.memory.MemoryManagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.SettingActivity;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;

import io.ChatLeftAdapter;

import go.LoginCallback;
import go.LoginParamsStore;
import logging.Logger2;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Banner跳转工具类
 */
public abstract class BannerNavigator {

    public static void navigate(HomeWelcomeData.BannerBean item, Activity activity, ChatLeftAdapter.ChatLeftListener listener) {
        handleClick(item, activity, listener);
    }

    public static void navigateWithLogin(HomeWelcomeData.BannerBean item, Activity activity, ChatLeftAdapter.ChatLeftListener listener) {
        // The cancel and fail callbacks are empty, so a declined login simply drops the tap. On
        // success the banner is handled through navigate, and a TreeItem tagged login_success is
        // posted on the default EventBus.
        if (item.isNeed_login()) {
            LoginParamsStore.getInstance().requestLogin(activity, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Logger2.log("-----> banner login success");
                    navigate(item, activity, listener);
                    EventBus.getDefault().post(new TreeItem("login_success"));
                }

                @Override
                public void onLoginCancel() {}

                @Override
                public void onLoginFail() {}
            });
        } else {
            handleClick(item, activity, listener);
        }
    }

    /**
     * Every branch shares one properties map, which is filled just before that branch's tracking
     * call. Types 5, 13, 6, 7 and 12 send no analytics event. Any other type whose link is null or
     * empty does nothing.
     */
    public static void handleClick(HomeWelcomeData.BannerBean item, Activity activity, ChatLeftAdapter.ChatLeftListener listener) {
        Map<String, String> properties = new HashMap<>();
        if (item.getType() == 12 || item.getType() == 23 || item.getType() == 11) {
            String link = item.getLink();
            // Relative links are prefixed with the configured base URL, so "/act/x" becomes
            // baseUrl + "/act/x". The link must be non-null here because startsWith is called on
            // it directly.
            if (!link.startsWith("http") && !link.startsWith("https")) {
                link = AppConfig.getInstance().baseUrl + link;
            }
            Intent intent = new Intent(activity, FullScreenWebViewContainerActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("forceDarkAllowed", false);
            activity.startActivity(intent);
            // Of the three types sharing this branch, only 11 and 23 are tracked, each under its
            // own event name and keys.
            if (item.getType() == 11) {
                properties.put("ct", "app_banner_cl");
                properties.put("ctvl", link);
                Analytics.getInstance().trackClickWithParams("initpage", properties);
            }
            if (item.getType() == 23) {
                properties.put("ct", "general_fission_home_show");
                properties.put("bt", "pv");
                properties.put("md", "activity");
                properties.put("pd", "zpqy");
                Analytics.getInstance().trackClickWithParams("activity", properties);
            }
        } else if (item.getType() == 2) {
            // Without a listener nothing opens, yet the click is still tracked below. A link equal
            // to the value compared here goes to on4oClick with the params anchor, or "" when
            // params are null. Any other link goes to onTextClick.
            if (listener != null) {
                if (TextUtils.equals("4o", item.getLink())) {
                    listener.on4oClick(item.getParams() != null ? item.getParams().getAnchor() : "");
                } else {
                    listener.onTextClick(item.getLink());
                }
            }
            properties.put("ct", "app_banner_cl");
            Analytics.getInstance().trackClickWithParams("initpage", properties);
        } else if (item.getType() == 4) {
            String assistantId = item.getLink();
            String realPrompt = item.getReal_prompt();
            // The payload carries the banner link as assistant_id, plus its prompts and source.
            // conversation_id is added only when non-empty, and subscribe_is_read only for unread
            // banners; otherwise those keys are absent.
            JSONObject jsonObject = new JSONObject();
            // Any exception in this try, whether from building the JSON or from
            // startAgentActivity, is caught and ignored, and no tracking happens.
            try {
                jsonObject.put("assistant_id", assistantId);
                jsonObject.put("navigate_from", "native");
                jsonObject.put("real_prompt", realPrompt);
                jsonObject.put("greet_prompt", item.getGreetContent());
                jsonObject.put("send_prompt", item.getSendPrompt());
                jsonObject.put("from_source", item.getFromSource());
                if (!TextUtils.isEmpty(item.getConversation_id())) {
                    jsonObject.put("conversation_id", item.getConversation_id());
                }
                if (item.isUnRead()) {
                    jsonObject.put("subscribe_is_read", false);
                }
                // For this assistant id, real_prompt is replaced by a JSON string built from
                // params. When both image fields are set, img wins because it is written second
                // under the same imgUrl key. Without params, the plain real_prompt stays.
                if (TextUtils.equals(assistantId, "668d03b2e99d661ed3c32516")) {
                    if (item.getParams() != null) {
                        JSONObject realPromptJsonObject = new JSONObject();
                        if (!TextUtils.isEmpty(item.getParams().getImgUrl())) {
                            realPromptJsonObject.put("imgUrl", item.getParams().getImgUrl());
                        }
                        if (!TextUtils.isEmpty(item.getParams().getImg())) {
                            realPromptJsonObject.put("imgUrl", item.getParams().getImg());
                        }
                        realPromptJsonObject.put("prompt", item.getParams().getPrompt());
                        realPromptJsonObject.put("referenceKey", item.getParams().getVideo_activity_type());
                        realPromptJsonObject.put("showOptionBar", item.getParams().isVideo_open_toolkit());
                        jsonObject.put("real_prompt", realPromptJsonObject.toString());
                    }
                } else if (TextUtils.equals(assistantId, "67c66a1b3ea6af772310b112")) {
                    if (listener != null) {
                        listener.on4oClick(item.getParams() != null ? item.getParams().getAnchor() : "");
                        return;
                    }
                } else {
                    // extraParams is sent only when it is non-empty and ModelIdMatcher reports the
                    // id as beta. A non-null params object replaces real_prompt with its prompt.
                    if (!TextUtils.isEmpty(item.getExtraParams())) {
                        if (ModelIdMatcher.isBetaModel(assistantId)) {
                            jsonObject.put("extraParams", item.getExtraParams());
                        }
                    }
                    if (item.getParams() != null) {
                        jsonObject.put("real_prompt", item.getParams().getPrompt());
                    }
                }
                AgentUtils.startAgentActivity(activity, assistantId, jsonObject);
                properties.put("ctvl", assistantId);
                properties.put("ct", "app_banner_cl");
                Analytics.getInstance().trackClickWithParams("initpage", properties);
            } catch (Exception e) {
            }
        } else if (item.getType() == 5) {
            activity.startActivity(new Intent(activity, HomePagerActivity.class));
        }else if (item.getType() == 13) {
            activity.startActivity(new Intent(activity, MemoryManagerActivity.class));
        } else if (item.getType() == 6) {
            activity.startActivity(new Intent(activity, SettingActivity.class));
        } else if (item.getType() == 7) {
            openAgentCommunity(item.getTopic_id(), item.getLink(), activity);
        } else if (!TextUtils.isEmpty(item.getLink())) {
            Intent intent;
            if (item.getLink().contains("chatglm")) {
                intent = new Intent(activity, CWebviewActivity.class);
            } else {
                intent = new Intent(activity, OriginWebViewActivity.class);
            }
            String link = item.getLink();
            if (!link.startsWith("http") && !link.startsWith("https")) {
                link = AppConfig.getInstance().baseUrl + link;
            }
            intent.putExtra("url", link);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("isdelback", true);
            activity.startActivity(intent);
            properties.put("ctvl", link);
            properties.put("ct", "app_banner_cl");
            Analytics.getInstance().trackClickWithParams("initpage", properties);
        }
    }

    /**
     * Needs a nonzero topic id and a non-empty agent id; otherwise only a toast is shown. With
     * communityBaseUrl B, topic 42 and agent a1, the URL is B + "posts/42?assistant_id=a1".
     */
    public static void openAgentCommunity(int topicId, String agentId, Activity activity) {
        if (topicId != 0 && !TextUtils.isEmpty(agentId)) {
            Intent intent = new Intent(activity, AgentCommunityActivity.class);
            String url = AppConfig.getInstance().communityBaseUrl + "posts/" + topicId + "?assistant_id=" + agentId;
            Log.d("AgentCommunity", "openNewAgentCommunityPage: " + url);
            intent.putExtra("url", url);
            intent.putExtra("agent_id", agentId);
            intent.putExtra("params", "");
            intent.putExtra("forceDarkAllowed", true);
            activity.startActivity(intent);
        } else {
            ToastUtils.showToastAsync("内容显示异常");
        }
    }
}
