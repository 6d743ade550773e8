/*
 * Gives the rest of the app one static helper per backend endpoint. Each method gets the shared
 * Retrofit service from RetrofitUtil's singleton, builds a fresh Call and passes it to enqueue
 * with the caller's AMRetrofitCallback, so the method returns at once and the outcome reaches the
 * callback later. Arguments reach the service in one of three forms: a JSONObject serialized with
 * toString() into an application/json body, a String used verbatim as that body, or a value or
 * request bean passed straight to the service method. Only cancelTopAssitant,
 * cancelTopPlusAssistant and topAssistant check connectivity before sending. Three methods return
 * their Call to the caller. No state is kept here, so calls can be made in any order.
 */
package com.torrator.qingyan.network;

import com.torrator.qingyan.bean.AgentToolsData;
import com.torrator.qingyan.bean.BotMenusResponseData;
import com.torrator.qingyan.bean.ChatRecommedTip;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.ExperimentGroupData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.ItemMemoryBean;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.MainItemLogoData;
import com.torrator.qingyan.bean.MyOrderFeedInfo;
import com.torrator.qingyan.bean.NotificationData;
import com.torrator.qingyan.bean.PlusModeData;
import com.torrator.qingyan.bean.PromptOptResponseData;
import com.torrator.qingyan.bean.ReqConfirm;
import com.torrator.qingyan.bean.ReqDeleteAllMemory;
import com.torrator.qingyan.bean.ReqDeleteMemory;
import com.torrator.qingyan.bean.ReqMemoryEvaluate;
import com.torrator.qingyan.bean.ReqSearchMemory;
import com.torrator.qingyan.bean.ReqUpdateMemory;
import com.torrator.qingyan.bean.ResMemoryItem;
import com.torrator.qingyan.bean.ResUpdateMemory;
import com.torrator.qingyan.bean.ShareData;
import com.torrator.qingyan.bean.SubscribleData;
import com.torrator.qingyan.bean.UserProfile;
import com.torrator.qingyan.bean.VipTipData;
import com.torrator.qingyan.bean.agent.AgentPermissionData;
import com.torrator.qingyan.bean.agent.LLJHistoryResponse;
import com.torrator.qingyan.bean.agent.LLJUserInfo;
import com.torrator.qingyan.bean.aiimage.AIClearInfo;
import com.torrator.qingyan.bean.aiimage.HDDownloadInfo;
import com.torrator.qingyan.bean.aiimage.HDImageInfo;
import com.torrator.qingyan.bean.chatdata.ChatHistoryData;
import com.torrator.qingyan.bean.haipai.ResHaipaiGrade;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.bean.history.BotData;
import com.torrator.qingyan.bean.news.CheckResult;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.order.AlipayInfo;
import com.torrator.qingyan.bean.order.TradeDetail;
import com.torrator.qingyan.bean.order.TradeDetailList;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.bean.order.WechatpayInfo;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.bean.user.UserInfo;

import app.util.AppContext;
import app.util.ToastUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import java.util.List;

import app.home.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Has no fields and only static methods, so nothing here needs setting up or tearing down;
 * whatever set-up the requests depend on lives behind RetrofitUtil.getInstance().
 */
public class AMServer {

    /**
     * 获得首页欢迎语
     *
     * @param callback 回调
     */
    public static void getWelcomeInfo(AMRetrofitCallback<HomeWelcomeData> callback) {
        // The service is fetched from the RetrofitUtil singleton on every call instead of being
        // stored here, so each request uses whatever service instance RetrofitUtil hands out at
        // that moment.
        Call<AMResponseData<HomeWelcomeData>> call = RetrofitUtil.getInstance()
                .getRetrofitService().getAppWelcomeInfo();
        // enqueue starts the request asynchronously and returns immediately. The outcome arrives
        // only through callback, whether that is a decoded response or a failure such as a network
        // or conversion error. A Retrofit Call can run only once, which is why every method here
        // builds a new Call instead of reusing one.
        call.enqueue(callback);
    }

    /**
     * 获得首页数字人标签
     *
     * @param callback 回调
     */
    public static void getMainLogo(boolean hasPermission, AMRetrofitCallback<MainItemLogoData> callback) {
        // hasPermission is forwarded unchanged to the service method, which decides how the flag
        // is encoded; nothing is defaulted or checked here.
        Call<AMResponseData<MainItemLogoData>> call = RetrofitUtil.getInstance()
                .getRetrofitService().getMainLogo(hasPermission);
        call.enqueue(callback);
    }

    /**
     * 获取用户信息
     *
     * @param callback 回调
     */
    public static void getUserinfo(AMRetrofitCallback<UserInfo> callback) {
        // Takes no input, so the response depends only on what the service method and the shared
        // client send; calling it twice simply makes two independent requests.
        Call<AMResponseData<UserInfo>> call = RetrofitUtil.getInstance().getRetrofitService().getUserInfo();
        call.enqueue(callback);
    }

    /**
     * 获取聊天状态
     *
     * @param callback 回调
     */
    public static void getChatStatus(AMRetrofitCallback<LoginData> callback) {
        // Delivers LoginData, the same payload type as phoneLogin, bindWeChat and the verify
        // methods, so one callback type can serve all of them.
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().getChatStatus();
        call.enqueue(callback);
    }

    /**
     * 获取最近使用的助手列表
     *
     * @param callback 回调
     */
    public static void getRecentAgentList(AMRetrofitCallback<BotData> callback) {
        Call<AMResponseData<BotData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getRecentAgentList();
        // No result is cached here; every call goes to the server again and the callback receives
        // a fresh BotData each time.
        call.enqueue(callback);
    }

    /**
     * 首页数字人推荐放置数据
     *
     * @param callback 回调
     */
    public static void getMainAssistList(boolean isLocked, AMRetrofitCallback<MainItemAgentData> callback) {
        // isLocked is passed through as given. getMainLogo above sends a permission flag instead,
        // so the two home-page requests are parameterized independently of each other.
        Call<AMResponseData<MainItemAgentData>> call = RetrofitUtil.getInstance()
                .getRetrofitService().getMainAssistList(isLocked);
        call.enqueue(callback);
    }

    /**
     * 获取助手历史记录
     *
     * @param callback 回调
     */
    public static void getRecentHistory(String topic_id, AMRetrofitCallback<Bot> callback) {
        // topic_id goes to the service as a plain argument, not inside a JSON body. A null or
        // empty id is not checked here, and what the request then contains depends on the service
        // method.
        Call<AMResponseData<Bot>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getRecentHistory(topic_id);
        call.enqueue(callback);
    }

    /**
     * 获取首页工具状态
     *
     * @param callback 回调
     */
    public static void getHomeTools(AMRetrofitCallback<BotMenusResponseData> callback) {
        // Read side of the tool-state pair, with upDateHomeTools as the write side. Nothing here
        // makes one wait for the other, so a read enqueued right after an update may finish before
        // it.
        Call<AMResponseData<BotMenusResponseData>> call =
                RetrofitUtil.getInstance().getRetrofitService().getHomeTools();
        call.enqueue(callback);
    }

    /**
     * 获取首页是否开启联网工具
     *
     * @param callback 回调
     */
    public static void getPlusModeState(AMRetrofitCallback<PlusModeData> callback) {
        Call<AMResponseData<PlusModeData>> call =
                RetrofitUtil.getInstance().getRetrofitService().getPlusModeState();
        // Same no-argument read shape as getHomeTools; only the service method and the
        // PlusModeData payload differ.
        call.enqueue(callback);
    }

    /**
     * 获取用户与助手未读通知消息
     *
     * @param callback 回调
     */
    public static void getMessageBadge(AMRetrofitCallback<NotificationData> callback) {
        // getNotification further down also yields NotificationData, but it calls a different
        // service method. Pick the one whose endpoint matches the screen, since the two are not
        // interchangeable by type alone.
        Call<AMResponseData<NotificationData>> call =
                RetrofitUtil.getInstance().getRetrofitService().getMessageBadge();
        call.enqueue(callback);
    }

    /**
     * 更新工具使用状态
     *
     * @param toolsContent 工具状态列表
     * @param callback     回调
     */
    public static void upDateHomeTools(JSONObject toolsContent, AMRetrofitCallback<Object> callback) {
        // toString() yields compact JSON text. For example, an object with key "a" set to true
        // becomes {"a":true}. OkHttp encodes that text as UTF-8, and because the media type names
        // no charset it sends the content type as application/json; charset=utf-8. A null
        // toolsContent throws NullPointerException here, before any Call exists, so the callback
        // is never reached.
        RequestBody body = RequestBody.create(toolsContent.toString(),
                MediaType.get("application/json"));
        Call<AMResponseData<Object>> call =
                RetrofitUtil.getInstance().getRetrofitService().upDateHomeTools(body);
        call.enqueue(callback);
    }

    /**
     * 实验组判断
     *
     * @param callback 回调
     */
    public static void getExperimenta(AMRetrofitCallback<ExperimentGroupData> callback) {
        Call<AMResponseData<ExperimentGroupData>> call =
                RetrofitUtil.getInstance().getRetrofitService().getExperimenta();
        // The experiment grouping is fetched anew on each call; nothing here remembers an earlier
        // answer.
        call.enqueue(callback);
    }

    /**
     * 获取AI消除次数
     *
     * @param callback 回调
     */
    public static void getAIClearTimes(AMRetrofitCallback<AIClearInfo> callback) {
        // Typed counterpart of getAIEraseTimes below: this one decodes into AIClearInfo.
        Call<AMResponseData<AIClearInfo>> call =
                RetrofitUtil.getInstance().getRetrofitService().getAIClearTimes();
        call.enqueue(callback);
    }

    /**
     * 获取AI擦次数
     *
     * @param callback 回调
     */
    public static void getAIEraseTimes(AMRetrofitCallback<Object> callback) {
        // The payload type is Object, so the callback gets whatever the converter produced without
        // a typed model, unlike getAIClearTimes just above.
        Call<AMResponseData<Object>> call =
                RetrofitUtil.getInstance().getRetrofitService().getAIEraseTimes();
        call.enqueue(callback);
    }

    /**
     * 下载图片次数
     *
     * @param callback 回调
     */
    public static void getHdDownloadTimes(AMRetrofitCallback<HDDownloadInfo> callback) {
        // Same read shape as the other counters; only the local is named res instead of call.
        Call<AMResponseData<HDDownloadInfo>> res =
                RetrofitUtil.getInstance().getRetrofitService().getHdDownloadTimes();
        res.enqueue(callback);
    }

    /**
     * 生成高清图片
     *
     * @param params 请求参数
     */
    public static void getHudImg(JSONObject params, AMRetrofitCallback<HDImageInfo> callback) {
        // params is the full request object, serialized whole.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        // The body bytes were fixed when create ran, so changing params after this point does not
        // alter what is sent; the HDImageInfo result reaches only the callback.
        Call<AMResponseData<HDImageInfo>> call = RetrofitUtil.getInstance()
                .getRetrofitService().getHudImg(body);
        call.enqueue(callback);
    }

    /**
     * 申请去除水印
     *
     * @param params 请求参数
     */
    public static void applyRemoveIllegal(String params, AMRetrofitCallback<Object> callback) {
        // params becomes the body text exactly as given. Nothing checks that it is valid JSON, so
        // malformed text still goes out labelled application/json.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance()
                .getRetrofitService().applyRemoveIllegal(body);
        call.enqueue(callback);
    }

    /**
     * 获取首页（新聊天记录底部区域）用户头像昵称、助手头像、助手描述
     *
     * @param callback 回调
     */
    public static void getHomeBottomData(String assistantId, AMRetrofitCallback<HomeBottomData> callback) {
        // Pairs with getAssistantBottomData: both take an assistantId and yield HomeBottomData,
        // and they differ only in which service method they call.
        Call<AMResponseData<HomeBottomData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getHomeBottomTip(assistantId);
        call.enqueue(callback);
    }

    /**
     * 获取助手（新聊天记录底部区域）用户头像昵称、助手头像、助手描述
     *
     * @param callback 回调
     */
    public static void getAssistantBottomData(String assistantId, AMRetrofitCallback<HomeBottomData> callback) {
        // Calls getAssistantBottomTip rather than getHomeBottomTip; a caller that picks the wrong
        // one still compiles, because the types match exactly.
        Call<AMResponseData<HomeBottomData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getAssistantBottomTip(assistantId);
        call.enqueue(callback);
    }

    /**
     * 遗忘能力
     */
    public static void memoryNegativeFeedback(ReqMemoryEvaluate reqMemoryEvaluate,
                                              AMRetrofitCallback<Object> callback) {
        // The ReqMemoryEvaluate bean is handed to the service as an object, not turned into a body
        // here, so how it is serialized depends on the Retrofit converter in use.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .memoryNegativeFeedback(reqMemoryEvaluate);
        call.enqueue(callback);
    }

    /**
     * 停止回复
     */
    public static void stopStream(String params, AMRetrofitCallback<Object> callback) {
        // params is the whole request body and must already be JSON text.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        // Only sends the stop request; no local Call is cancelled by this method.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .stopStream(body);
        call.enqueue(callback);
    }

    /**
     * 登录验证码
     */
    public static void getLoginCode(JSONObject requestBody,  AMRetrofitCallback<Object> callback) {
        // requestBody is serialized whole. The payload is untyped Object, so the callback can
        // learn whether the request went through but gets no typed data.
        RequestBody body = RequestBody.create(requestBody.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getLoginCode(body);
        call.enqueue(callback);
    }
    /**
     * 手机号登录
     */
    public static void phoneLogin(JSONObject loginData, AMRetrofitCallback<LoginData> callback) {
        // Serializes loginData and delivers LoginData; the caller owns whatever is done with the
        // result, since nothing is stored here.
        RequestBody body = RequestBody.create(loginData.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .phoneLogin(body);
        call.enqueue(callback);
    }
    /**
     * 登出
     */
    public static void loginOut(JSONObject loginData, AMRetrofitCallback<Object> callback) {
        // The logout also carries a JSON body built from loginData; nothing local is cleared by
        // this method.
        RequestBody body = RequestBody.create(loginData.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .loginOut(body);
        call.enqueue(callback);
    }

    /**
     * 注销时获取验证码
     */
    public static void lgooffGetCode(String phone,  AMRetrofitCallback<Object> callback) {
        // phone is not wrapped in an object here. Whatever text is passed becomes the entire
        // request body under the application/json label.
        RequestBody body = RequestBody.create(phone, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .logoffGetCode(body);
        call.enqueue(callback);
    }

    /**
     * 数字助手长期记忆获取
     */
    public static void getMemoryList(AMRetrofitCallback<ResMemoryItem> callback) {
        // The argument is fixed to "main_chat", so callers of this method cannot choose another
        // value.
        Call<AMResponseData<ResMemoryItem>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getMemoryList("main_chat");
        call.enqueue(callback);
    }

    /**
     * 数字助手长期记忆更新
     */
    public static void addMemory(ReqUpdateMemory reqUpdateMemory, AMRetrofitCallback<ResUpdateMemory> callback) {
        // Calls the service's updateMemory and delivers ResUpdateMemory; the ReqUpdateMemory bean
        // is passed as an object for the converter to encode.
        Call<AMResponseData<ResUpdateMemory>> call = RetrofitUtil.getInstance().getRetrofitService()
                .updateMemory(reqUpdateMemory);
        call.enqueue(callback);
    }

    /**
     * 数字助手长期记忆手动更新
     */
    public static void updateMemoryConfirmAdd(ReqConfirm reqConfirm, AMRetrofitCallback<Object> callback) {
        // ReqConfirm goes to the service as a bean, and the result is untyped Object.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .updateMemoryConfirmAdd(reqConfirm);
        call.enqueue(callback);
    }

    /**
     * 数字助手长期记忆单独删除
     */
    public static void deleteMemory(ReqDeleteMemory reqDeleteMemory, AMRetrofitCallback<Object> callback) {
        // Single-item delete. deleteAllMemory below is the batch form, and each takes its own
        // request bean type, so the two cannot be mixed up at compile time.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .deleteMemory(reqDeleteMemory);
        call.enqueue(callback);
    }
    /**
     * 数字助手长期记忆批量删除
     */
    public static void deleteAllMemory(ReqDeleteAllMemory reqDeleteAllMemory, AMRetrofitCallback<Object> callback) {
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .deleteAllMemory(reqDeleteAllMemory);
        // The ReqDeleteAllMemory bean is forwarded untouched; any selection of which memories to
        // delete lives inside it, not in this method.
        call.enqueue(callback);
    }
    /**
     * 数字助手长期记忆搜索
     */
    public static void searchMemory(ReqSearchMemory reqSearchMemory, AMRetrofitCallback<List<ItemMemoryBean>> callback) {
        Call<AMResponseData<List<ItemMemoryBean>>> call = RetrofitUtil.getInstance().getRetrofitService()
                .searchMemory(reqSearchMemory);
        // The payload is a List of ItemMemoryBean. This method neither filters nor sorts it; the
        // callback gets the list as decoded.
        call.enqueue(callback);
    }

    /**
     * 数字助手长期记忆记忆变更开关
     */
    public static void updateMemorySaveState(boolean state, AMRetrofitCallback<Object> callback) {
        // state is forwarded as a raw boolean argument rather than inside a JSON body.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .updateMemorySaveState(state);
        call.enqueue(callback);
    }

    /**
     * Forwards assistantId and dialog_id to the service in that order. Both are Strings, so
     * swapping them at a call site compiles without error and sends the two ids in each other's
     * place.
     */
    public static void getChatHistoryData(String assistantId, String dialog_id, AMRetrofitCallback<ChatHistoryData> callback) {
        Call<AMResponseData<ChatHistoryData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getChatHistoryData(assistantId, dialog_id);
        call.enqueue(callback);
    }

    /**
     * requstParams is used verbatim as the JSON body, and the result is untyped. This is the write
     * side; getHaiPaiGrade below reads back a ResHaipaiGrade for one assistantId.
     */
    public static void updateHaiPaiGrade(String requstParams, AMRetrofitCallback<Object> callback) {
        RequestBody body = RequestBody.create(requstParams, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().updateHaiPaiGrade(body);
        call.enqueue(callback);
    }

    /**
     * assistantId is passed straight to the service, not as a body.
     */
    public static void getHaiPaiGrade(String assistantId, AMRetrofitCallback<ResHaipaiGrade> callback) {
        Call<AMResponseData<ResHaipaiGrade>> call = RetrofitUtil.getInstance().getRetrofitService().getHaiPaiGrade(assistantId);
        call.enqueue(callback);
    }

    /**
     * nickName is a whole JSON object, not the bare name string; its toString() output is what
     * gets sent.
     */
    public static void upDateNickName(JSONObject nickName, AMRetrofitCallback<Object> callback) {
        RequestBody body = RequestBody.create(nickName.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService()
                .upDateNickName(body);
        call.enqueue(callback);
    }

    /**
     * 热门新闻标签请求
     */
    public static void getNewsTag(AMRetrofitCallback<NewsTags> callback) {
        // Read side of the news-tag trio: getNewsTag reads, checkTag validates and updateTag
        // writes.
        Call<AMResponseData<NewsTags>> call = RetrofitUtil.getInstance().getRetrofitService().getNewsTag();
        call.enqueue(callback);
    }

    /**
     * 更新热门新闻标签请求
     */
    public static void updateTag(JSONObject updateTag, AMRetrofitCallback<Object> callback) {
        // Nothing here makes checkTag run before updateTag. Any required order has to be kept by
        // the caller.
        RequestBody body = RequestBody.create(updateTag.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().updateTag(body);
        call.enqueue(callback);
    }

    /**
     * 热点新闻标签校验
     */
    public static void checkTag(JSONObject checkTag, AMRetrofitCallback<CheckResult> callback) {
        // Delivers a typed CheckResult, unlike updateTag, whose untyped Object payload carries no
        // model.
        RequestBody body = RequestBody.create(checkTag.toString(), MediaType.get("application/json"));
        Call<AMResponseData<CheckResult>> call = RetrofitUtil.getInstance().getRetrofitService().checkTag(body);
        call.enqueue(callback);
    }

    /**
     * 绑定微信
     */
    public static void bindWeChat(JSONObject bindWeChat, AMRetrofitCallback<LoginData> callback) {
        // Delivers LoginData, the same type the login methods use, so the bind result can go
        // through the same handling as a login.
        RequestBody body = RequestBody.create(bindWeChat.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().bindWeChat(body);
        call.enqueue(callback);
    }

    /**
     * 解绑微信
     */
    public static void unBindWeChat(AMRetrofitCallback<Object> callback) {
        // Sends no body or arguments; the request identifies nothing beyond what the service
        // method and shared client add.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().unBindWechat();
        call.enqueue(callback);
    }

    /**
     * 助手管理页面列表
     */
    public static void getAgentTools(AMRetrofitCallback<AgentToolsData> callback) {
        // Plain no-argument read that decodes into AgentToolsData.
        Call<AMResponseData<AgentToolsData>> call = RetrofitUtil.getInstance().getRetrofitService().getAgentTools();
        call.enqueue(callback);
    }

    /**
     * 助手的permission状态
     */
    public static void getAgentPermissionStatus(String assistantId, AMRetrofitCallback<AgentPermissionData> callback) {
        // assistantId is passed straight to the service method.
        Call<AMResponseData<AgentPermissionData>> call = RetrofitUtil.getInstance().getRetrofitService().getAgentStatus(assistantId);
        call.enqueue(callback);
    }

    /**
     * 移除助手
     */
    public static void removeAgent(String params, AMRetrofitCallback<Object> callback) {
        // params is sent verbatim to the service's removeAssistant as a JSON body.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().removeAssistant(body);
        call.enqueue(callback);
    }

    /**
     * 问题推荐
     * @param params 请求参数
     * @param callback 回调
     */
    public static Call<AMResponseData<PromptOptResponseData>> getOptPrompt(JSONObject params, AMRetrofitCallback<PromptOptResponseData> callback) {
        // The body is built from params before the Call exists, so later edits to params have no
        // effect on this request.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));

        // Builds the Call through the service's optPrompt.
        Call<AMResponseData<PromptOptResponseData>> call = RetrofitUtil.getInstance().getRetrofitService().optPrompt(body);
        // The Call is enqueued before it is returned, so the request is already running when the
        // caller receives it.
        call.enqueue(callback);
        // Returning the Call lets the caller cancel it while in flight; after cancel() Retrofit
        // reports the outcome through the callback's failure path. Because a Retrofit Call runs
        // only once, enqueue or execute on the returned object throws IllegalStateException, and
        // clone() gives a fresh copy.
        return call;
    }

    /**
     * 头像更新
     */
    public static void upDateAvatar(JSONObject params, AMRetrofitCallback<Object> callback) {
        // params is serialized whole; any image data or reference must already be inside that
        // JSON.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().upDateAvatar(body);
        call.enqueue(callback);
    }

    /**
     * 助手是否使用开启过云知识库
     */
    public static void upDateCloudKnowOpenState(JSONObject params, AMRetrofitCallback<Object> callback) {
        // Sends params as JSON to upDateCloudKnowOpenState; the result is untyped.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().upDateCloudKnowOpenState(body);
        call.enqueue(callback);
    }

    /**
     * 变更设备信息
     */
    public static void upDateDeviceInfo(JSONObject params, AMRetrofitCallback<Object> callback) {
        // Same JSON-body write shape as upDateAvatar and upDateUserProfile; only the service
        // method differs.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().upDateDeviceInfo(body);
        call.enqueue(callback);
    }
    /**
     * 变更用户信息
     *
     * */
    public static void upDateUserProfile(JSONObject params,  AMRetrofitCallback<Object> callback) {
        // Write side for profile data; getUserProfile below reads it back as UserProfile.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().upDateUserProfile(body);
        call.enqueue(callback);
    }

    /**
     * 获取用户信息
     *
     * */
    public static void getUserProfile( AMRetrofitCallback<UserProfile> callback) {
        // This method, getPayUserInfo and getAccountInfo all decode into UserProfile through three
        // different service methods, so the payload type alone does not show which endpoint
        // answered.
        Call<AMResponseData<UserProfile>> call = RetrofitUtil.getInstance().getRetrofitService().getUserProfile();
        call.enqueue(callback);
    }

    /**
     * 获取支付信息
     *
     * */
    public static void getPayUserInfo( AMRetrofitCallback<UserProfile> callback) {
        // Calls getPayUserInfo but still yields UserProfile.
        Call<AMResponseData<UserProfile>> call = RetrofitUtil.getInstance().getRetrofitService().getPayUserInfo();
        call.enqueue(callback);
    }

    /**
     * 获取账户信息
     *
     * */
    public static void getAccountInfo( AMRetrofitCallback<UserProfile> callback) {
        // Calls getAccountInfo and also yields UserProfile.
        Call<AMResponseData<UserProfile>> call = RetrofitUtil.getInstance().getRetrofitService().getAccountInfo();
        call.enqueue(callback);
    }

    /**
     * 取消已订阅助手的订阅状态
     *
     * */
    public static void cancleVip(String params,  AMRetrofitCallback<Object> callback) {
        // params is sent verbatim as a JSON body to cancleVip.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().cancleVip(body);
        call.enqueue(callback);
    }

    /**
     * 取消指定助手的推荐标识
     *
     * */
    public static void cancleRecommend(String params,  AMRetrofitCallback<Object> callback) {
        // Unlike cancleVip just above, params is handed straight to the service method instead of
        // being wrapped in a JSON body.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().cancleRecommend(params);
        call.enqueue(callback);
    }

    /**
     * 更新用户与助手的阅读关系
     *
     * */
    public static void assistantRead(String params,  AMRetrofitCallback<Object> callback) {
        // params also goes straight to the service here, not into a body.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().assistantRead(params);
        call.enqueue(callback);
    }

    /**
     * 取消助手置顶
     *
     * */
    public static void cancleAgent(String params,  AMRetrofitCallback<Object> callback) {
        // Wraps params in a JSON body for the service's cancleTopAssistant. cancelTopAssitant
        // further down instead passes a bare String to cancelTopAssistant and checks the network
        // first.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().cancleTopAssistant(body);
        call.enqueue(callback);
    }
    /**
     * 获取任务组
     *
     * */
    public static void getTaskGroup(String params ,  AMRetrofitCallback<Object> callback) {
        // params goes straight to the service, and the group data comes back untyped as Object.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().getTaskGroup(params);
        call.enqueue(callback);
    }
    /**
     * 移动端置顶/取消置顶助手
     *
     * */
    public static void topAgent(String params,  AMRetrofitCallback<Object> callback) {
        // Wraps params in a JSON body for the service's topAssistant. The topAssistant method
        // further down passes a bare String to a same-named service method and checks the network
        // first, so choose between the two by the argument form the endpoint expects.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().topAssistant(body);
        call.enqueue(callback);
    }
    /**
     * 离开数字人授权房间，释放资源
     *
     * */
    public static void closeDigitalHuman(String params, AMRetrofitCallback<Object> callback) {
        // params is sent verbatim as the JSON body of digitalHumanExitRoom.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().digitalHumanExitRoom(body);
        call.enqueue(callback);
    }

    /**
     * 打断数字人
     *
     * */
    public static void interruptDigitalHuman(String params,AMRetrofitCallback<Object> callback) {
        // Same verbatim JSON-body shape as closeDigitalHuman, aimed at interruptDigitalHuman.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().interruptDigitalHuman(body);
        call.enqueue(callback);
    }

    /**
     * 提交负反馈
     *
     * */
    public static void submitNegativeFeedback(JSONObject params, AMRetrofitCallback<Object> callback) {
        // Takes a JSONObject, whereas memoryNegativeFeedback above takes a typed ReqMemoryEvaluate
        // bean; the two go to different service methods.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().submitNegativeFeedback(body);
        call.enqueue(callback);
    }

    /**
     * 获取云知识库列表
     *
     * */
    public static void getKnowledgeList(int page,int page_size, AMRetrofitCallback<CloudKnowledgeData> callback) {
        // page and page_size are forwarded unchanged with no range check, so a page of 0 or a
        // negative size reaches the server exactly as given.
        Call<AMResponseData<CloudKnowledgeData>> call = RetrofitUtil.getInstance().getRetrofitService()
                .getKnowledgeList(page,page_size );
        call.enqueue(callback);
    }

    /**
     * 获取我的订单信息
     *
     * */
    public static void getMyOrderFeedinfo( AMRetrofitCallback<MyOrderFeedInfo> callback) {
        // No-argument read that decodes into MyOrderFeedInfo.
        Call<AMResponseData<MyOrderFeedInfo>> call = RetrofitUtil.getInstance().getRetrofitService().getMyOrderFeedInfo();
        call.enqueue(callback);
    }


    /**
     * 上传知识
     */
    public static void uploadKnowledge(JSONObject uploadKnowledge, AMRetrofitCallback<Object> callback) {
        // Sends a JSON body only; nothing here attaches a file or multipart part.
        RequestBody body = RequestBody.create(uploadKnowledge.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().uploadKnowledge(body);
        call.enqueue(callback);
    }

    /**
     * 更新试卷
     */
    public static void updateExamPager(String params, AMRetrofitCallback<Object> callback) {
        // The parameter is JSON text sent verbatim.
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));

        // The result is untyped Object.
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().updateExamPager(body);
        call.enqueue(callback);
    }

    /**
     * 获取会员提示
     */
    public static void getVipTip(AMRetrofitCallback<VipTipData> callback) {
        // No-argument read that decodes into VipTipData.
        Call<AMResponseData<VipTipData>> call = RetrofitUtil.getInstance().getRetrofitService().getVipTip();
        call.enqueue(callback);
    }

    /**
     * 获取分享图
     */
    public static void getShareImg(String modelContent, AMRetrofitCallback<ShareData> callback) {
        // modelContent becomes the whole JSON body as given.
        RequestBody body = RequestBody.create(modelContent, MediaType.get("application/json"));
        Call<AMResponseData<ShareData>> call = RetrofitUtil.getInstance().getRetrofitService().getShareImg(body);
        call.enqueue(callback);
    }

    /**
     * 获取分享文案
     */
    public static void getShareContent(String modelType, AMRetrofitCallback<ShareData> callback) {
        // Same verbatim-body shape as getShareImg and the same ShareData payload; only the service
        // method differs.
        RequestBody body = RequestBody.create(modelType, MediaType.get("application/json"));
        Call<AMResponseData<ShareData>> call = RetrofitUtil.getInstance().getRetrofitService().getShareContent(body);
        call.enqueue(callback);
    }

    /**
     * 获取助手分享信息
     */
    public static Call<AMResponseData<AssistantShareData>> getShare(String assistantId, AMRetrofitCallback<AssistantShareData> callback) {
        // Unlike the other String-taking methods, this one builds the JSON itself, so callers pass
        // a bare id. For assistantId "a1" the body is {"assistant_id":"a1"}, and JSONObject
        // escapes any quotes or backslashes in the id. With a null id, put removes the key, so the
        // body becomes {}.
        JSONObject request = new JSONObject();
        // put with a non-null literal key and a String value does not throw in org.json; the try
        // exists only because JSONException is a checked exception.
        try {
            request.put("assistant_id", assistantId);
        } catch (JSONException ignored) {
        }
        // The body is made from the finished object, so the request always carries exactly the one
        // assistant_id key, or none when the id was null.
        RequestBody body = RequestBody.create(request.toString(), MediaType.get("application/json"));
        Call<AMResponseData<AssistantShareData>> call = RetrofitUtil.getInstance().getRetrofitService().getAssistantShare(body);
        call.enqueue(callback);
        // As with getOptPrompt, the returned Call is already enqueued; cancel() is the only safe
        // follow-up, and enqueuing it again throws.
        return call;
    }

    /**
     * 获取订阅消息列表
     */
    public static void getUnreadSubscirbleList(AMRetrofitCallback<SubscribleData> callback) {
        // Passes the fixed value 10 to the service; callers cannot choose a different value.
        Call<AMResponseData<SubscribleData>> call = RetrofitUtil.getInstance().getRetrofitService().getUnreadSubscrible(10);
        call.enqueue(callback);
    }

    /**
     * 获取订阅消息
     */
    public static void getUnreadSubscribleList(String assistantId, AMRetrofitCallback<Bot> callback) {
        // Differs from getUnreadSubscirbleList above only by spelling and signature. This one
        // takes an assistantId and yields Bot rather than SubscribleData.
        Call<AMResponseData<Bot>> call = RetrofitUtil.getInstance().getRetrofitService().getAssistHistoryUnread(assistantId);
        call.enqueue(callback);
    }

    /**
     * 获取未登录
     */
    public static void getGuestInfoNoLogin(String loginContent, AMRetrofitCallback<LoginData> callback) {
        // loginContent becomes the whole JSON body, and the result is LoginData like the other
        // login paths.
        RequestBody body = RequestBody.create(loginContent, MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().getGuestInfoNoLogin(body);
        call.enqueue(callback);
    }

    /**
     * 获取对话推荐
     */
    public static Call<AMResponseData<ChatRecommedTip>> getChatRecommend(String chatId,AMRetrofitCallback<ChatRecommedTip> callback) {
        // chatId goes straight to the service, not into a body.
        Call<AMResponseData<ChatRecommedTip>> call = RetrofitUtil.getInstance().getRetrofitService().getChatRecommend(chatId);
        call.enqueue(callback);
        // Returned already enqueued, so the caller can cancel it while it runs; it must not be
        // enqueued again.
        return call;
    }

    /**
     * 验证当前手机号
     */
    public static void verifyCurrentPhone(JSONObject phoneLoginRequest, AMRetrofitCallback<LoginData> callback) {
        // Serializes phoneLoginRequest whole and delivers LoginData.
        RequestBody body = RequestBody.create(phoneLoginRequest.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().verifyCurrentPhone(body);
        call.enqueue(callback);
    }

    /**
     * Same shape as verifyCurrentPhone, aimed at verifyNewPhone; both take the same JSONObject
     * type, so the caller decides which endpoint applies.
     */
    public static void verifyNewPhone(JSONObject phoneLoginRequest, AMRetrofitCallback<LoginData> callback) {
        RequestBody body = RequestBody.create(phoneLoginRequest.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().verifyNewPhone(body);
        call.enqueue(callback);
    }

    /**
     * Third variant with the same argument and result types, calling verifyNoCodePhone.
     */
    public static void verifyNoCodePhone(JSONObject phoneLoginRequest,AMRetrofitCallback<LoginData> callback) {
        RequestBody body = RequestBody.create(phoneLoginRequest.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call = RetrofitUtil.getInstance().getRetrofitService().verifyNoCodePhone(body);
        call.enqueue(callback);
    }

    /**
     * No-argument read; compare getMessageBadge, which also yields NotificationData from a
     * different service method.
     */
    public static void getNotification(AMRetrofitCallback<NotificationData> callback) {
        Call<AMResponseData<NotificationData>> call = RetrofitUtil.getInstance().getRetrofitService().getNotification();
        call.enqueue(callback);
    }

    /**
     * Requests a code for the new number; the payload is untyped Object.
     */
    public static void getNewPhoneCode(JSONObject phoneCodeRequest, AMRetrofitCallback<Object> callback) {
        RequestBody body = RequestBody.create(phoneCodeRequest.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().getNewPhoneCode(body);
        call.enqueue(callback);
    }
    
    
    /**
     * Counterpart of getNewPhoneCode for the current number, with the same argument and result
     * types.
     */
    public static void getCurrentPhoneCode(JSONObject phoneCodeRequest, AMRetrofitCallback<Object> callback) {
        RequestBody body = RequestBody.create(phoneCodeRequest.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().getCurrentPhoneCode(body);
        call.enqueue(callback);
    }

    /**
     * tradeContent is serialized whole; the created trade comes back as TradeInfo.
     */
    public static void createTrade(JSONObject tradeContent, AMRetrofitCallback<TradeInfo> callback) {
        RequestBody body = RequestBody.create(tradeContent.toString(), MediaType.get("application/json"));
        Call<AMResponseData<TradeInfo>> call = RetrofitUtil.getInstance().getRetrofitService().createTrade(body);
        call.enqueue(callback);
    }

    /**
     * Takes the same JSONObject type as createTrade but yields untyped Object.
     */
    public static void closePay(JSONObject tradeContent, AMRetrofitCallback<Object> callback) {
        RequestBody body = RequestBody.create(tradeContent.toString(), MediaType.get("application/json"));
        Call<AMResponseData<Object>> call = RetrofitUtil.getInstance().getRetrofitService().closePay(body);
        call.enqueue(callback);
    }

    /**
     * Yields a single TradeDetail; getContinueTradeDetail below yields a TradeDetailList.
     */
    public static void getTradeDetail(JSONObject tradeContent, AMRetrofitCallback<TradeDetail> callback) {
        RequestBody body = RequestBody.create(tradeContent.toString(), MediaType.get("application/json"));
        Call<AMResponseData<TradeDetail>> call = RetrofitUtil.getInstance().getRetrofitService().getTradeDetail(body);
        call.enqueue(callback);
    }

    /**
     * Same request shape as getTradeDetail; only the service method and the list-typed payload
     * differ.
     */
    public static void getContinueTradeDetail(JSONObject tradeContent, AMRetrofitCallback<TradeDetailList> callback) {
        RequestBody body = RequestBody.create(tradeContent.toString(), MediaType.get("application/json"));
        Call<AMResponseData<TradeDetailList>> call = RetrofitUtil.getInstance().getRetrofitService().getContinueTradeDetail(body);
        call.enqueue(callback);
    }

    /**
     * No-argument read that shares its result type with getAliPayInfo and the aiWallet and
     * aiReWard methods below.
     */
    public static void getAlipayLoginAuth(AMRetrofitCallback<AlipayInfo> callback) {
        Call<AMResponseData<AlipayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().getAlipayLoginAuth();
        call.enqueue(callback);
    }

    /**
     * tradeContent is serialized whole.
     */
    public static void getAliPayInfo(JSONObject tradeContent, AMRetrofitCallback<AlipayInfo> callback) {
        RequestBody body = RequestBody.create(tradeContent.toString(), MediaType.get("application/json"));
        Call<AMResponseData<AlipayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().getAliPayInfo(body);
        call.enqueue(callback);
    }

    /**
     * params is sent verbatim as the JSON body. This method and the three aiReWard methods below
     * all decode into the same payload type.
     */
    public static void aiWalletSign(String params, AMRetrofitCallback<AlipayInfo> callback) {
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<AlipayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().aiWalletSign(body);
        call.enqueue(callback);
    }

    /**
     * Same verbatim-body shape, calling aiReWardStatus.
     */
    public static void aiReWardStatus(String params, AMRetrofitCallback<AlipayInfo> callback) {
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<AlipayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().aiReWardStatus(body);
        call.enqueue(callback);
    }

    /**
     * Same verbatim-body shape, calling aiReWardSignStatus.
     */
    public static void aiReWardSignStatus(String params, AMRetrofitCallback<AlipayInfo> callback) {
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<AlipayInfo>> call =
                RetrofitUtil.getInstance().getRetrofitService().aiReWardSignStatus(body);
        call.enqueue(callback);
    }

    /**
     * Same verbatim-body shape, calling aiReWardUrl.
     */
    public static void aiReWardUrl(String params, AMRetrofitCallback<AlipayInfo> callback) {
        RequestBody body = RequestBody.create(params, MediaType.get("application/json"));
        Call<AMResponseData<AlipayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().aiReWardUrl(body);
        call.enqueue(callback);
    }

    /**
     * params is serialized whole, and the result decodes into WechatpayInfo.
     */
    public static void getWeChatPayInfo(JSONObject params, AMRetrofitCallback<WechatpayInfo> callback) {
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<WechatpayInfo>> call = RetrofitUtil.getInstance().getRetrofitService().getWechatPayInfo(body);
        call.enqueue(callback);
    }

    /**
     * params is serialized whole and sent to loginByCyber; the result is LoginData like the other
     * login paths.
     */
    public static void loginByCyber(JSONObject params, AMRetrofitCallback<LoginData> callback) {
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call =
                RetrofitUtil.getInstance()
                        .getRetrofitService()
                        .loginByCyber(body);
        call.enqueue(callback);
    }

    /**
     * 微信登录
     */
    public static void loginByWecht(JSONObject params, AMRetrofitCallback<LoginData> callback) {
        // Same JSON-body shape and LoginData result as loginByCyber, calling the service's
        // loginByweChat.
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json"));
        Call<AMResponseData<LoginData>> call =
                RetrofitUtil.getInstance()
                        .getRetrofitService()
                        .loginByweChat(body);
        call.enqueue(callback);
    }


    public static void cancelTopAssitant(String assitantItem, AMRetrofitCallback<Object> callback) {
        // When the check reports no connection, a toast is shown and the method returns before any
        // Call exists. In that case the callback is invoked neither for success nor for failure,
        // so the caller gets no signal through it.
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不可用");
            return;
        }
        // assitantItem is passed to cancelTopAssistant as a plain argument, not wrapped in a JSON
        // body as cancleAgent does.
        Call<AMResponseData<Object>> call =
                RetrofitUtil.getInstance()
                        .getRetrofitService()
                        .cancelTopAssistant(assitantItem);
        call.enqueue(callback);
    }

    public static void cancelTopPlusAssistant(String appId, AMRetrofitCallback<Object> callback) {
        // Same offline early return as cancelTopAssitant: the toast shows and the callback is
        // never called.
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不可用");
            return;
        }
        // appId goes straight to cancelTopPlusAssistant as a plain argument.
        Call<AMResponseData<Object>> call =
                RetrofitUtil.getInstance()
                        .getRetrofitService()
                        .cancelTopPlusAssistant(appId);
        call.enqueue(callback);
    }

    public static void topAssistant(String appId, AMRetrofitCallback<Object> callback) {
        // Same offline guard; when it trips, no request is made and the callback stays silent.
        if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "网络不可用");
            return;
        }
        // Calls the service's topAssistant overload that takes a String, not the RequestBody form
        // that topAgent uses.
        Call<AMResponseData<Object>> call =
                RetrofitUtil.getInstance()
                        .getRetrofitService()
                        .topAssistant(appId);
        call.enqueue(callback);
    }


    public static void  getLLJHistory(AMRetrofitCallback<LLJHistoryResponse> callback) {
        // Both arguments are fixed at 1; callers of this method cannot pass other values.
        Call<AMResponseData<LLJHistoryResponse>> call = RetrofitUtil.getInstance().getRetrofitService().getLLJHistory(1, 1);
        call.enqueue(callback);
    }


    public static void updateLLJUserInfo(String param, AMRetrofitCallback<Object> callback) {
        // param becomes the JSON body verbatim, and the result is untyped Object.
        RequestBody body = RequestBody.create(param, MediaType.get("application/json"));
        Call<AMResponseData<Object>> res =
                RetrofitUtil.getInstance().getRetrofitService().updateLLJUserInfo(body);
        res.enqueue(callback);
    }

    public static void getLLJUserInfo(AMRetrofitCallback<LLJUserInfo> callback) {
        // No-argument read that decodes into LLJUserInfo; updateLLJUserInfo above is the matching
        // write.
        Call<AMResponseData<LLJUserInfo>> res =
                RetrofitUtil.getInstance().getRetrofitService().getLLJUserInfo();
        res.enqueue(callback);
    }


}
