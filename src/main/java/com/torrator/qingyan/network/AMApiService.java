/*
 * Declares the app's backend HTTP calls as a Retrofit interface. Each method's annotation gives
 * the verb and a path relative to the base URL, and its parameters become query strings, path
 * segments or a request body. Retrofit builds the implementation at runtime. Calling a method only
 * prepares a request: it is sent when the returned Call is executed or enqueued, or, for the one
 * Observable method, when it is subscribed. Every reply is decoded into AMResponseData around the
 * bean in its type argument, so the converter registered on the Retrofit instance decides how the
 * JSON maps onto those beans.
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
import com.torrator.qingyan.bean.QuestionPositionData;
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
import com.torrator.qingyan.bean.activity.ActivityInfo;
import com.torrator.qingyan.bean.agent.AIImageData;
import com.torrator.qingyan.bean.agent.AgentListData;
import com.torrator.qingyan.bean.agent.AgentPermissionData;
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse;
import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.agent.AssistantAverageScore;
import com.torrator.qingyan.bean.agent.AssistantFeedbackInfoWrapper;
import com.torrator.qingyan.bean.agent.AssistantMeetCondition;
import com.torrator.qingyan.bean.agent.AssistantStatus;
import com.torrator.qingyan.bean.agent.LLJCallBgmItem;
import com.torrator.qingyan.bean.agent.LLJGreetingData;
import com.torrator.qingyan.bean.agent.LLJHistoryResponse;
import com.torrator.qingyan.bean.agent.LLJUserInfo;
import com.torrator.qingyan.bean.aiimage.AIClearInfo;
import com.torrator.qingyan.bean.aiimage.HDDownloadInfo;
import com.torrator.qingyan.bean.aiimage.HDImageInfo;
import com.torrator.qingyan.bean.chatdata.ChatHistoryData;
import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.haipai.ResHaipaiGrade;
import com.torrator.qingyan.bean.history.AgentHistoryTagData;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.bean.history.BotData;
import com.torrator.qingyan.bean.history.BotList;
import com.torrator.qingyan.bean.history.SearchHistoryData;
import com.torrator.qingyan.bean.history.XiaoZhiList;
import com.torrator.qingyan.bean.learningprofile.LearningProfileData;
import com.torrator.qingyan.bean.news.CheckResult;
import com.torrator.qingyan.bean.news.NewsTags;
import com.torrator.qingyan.bean.oaid.ClientConfigData;
import com.torrator.qingyan.bean.oaid.OaidUpdateData;
import com.torrator.qingyan.bean.order.AlipayInfo;
import com.torrator.qingyan.bean.order.TradeDetail;
import com.torrator.qingyan.bean.order.TradeDetailList;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.bean.order.WechatpayInfo;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.bean.studymode.SubAccountData;
import com.torrator.qingyan.bean.studymode.SubAccountStatus;
import com.torrator.qingyan.bean.texthint.ImProveData;
import com.torrator.qingyan.bean.tts.TimbreCloneText;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.tts.TimbreList;
import com.torrator.qingyan.bean.tts.TimbrePreCheckInfo;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.bean.video.qingying.MemberInfo;
import com.torrator.qingyan.bean.video.qingying.QingyingListData;
import com.torrator.qingyan.bean.voicecall.LiveChatData;
import com.torrator.qingyan.bean.voicecall.LiveConfigData;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so they resolve against the base URL including its own path; a
 * leading slash would drop that base path. Retrofit checks each method's annotations the first
 * time it is invoked, unless eager validation is turned on. A bad annotation combination therefore
 * throws at that first call, not when the service is created.
 */
public interface AMApiService {

    @POST("user-api/guest/access")
    Call<AMResponseData<LoginData>> getGuestInfoNoLogin(@Body RequestBody requestBody);

    /**
     * The payload type is Object, so nothing in the reply is bound to a bean; callers can rely
     * only on the AMResponseData wrapper here. The same applies to every Object-typed method in
     * this interface.
     */
    @POST("user-api/user/login_captcha")
    Call<AMResponseData<Object>> getLoginCode(@Body RequestBody requestBody);

    /**
     * Returns the same LoginData type as the guest, cyber-identity and WeChat logins, so one
     * result handler can serve all of them.
     */
    @POST("user-api/user/phone_login")
    Call<AMResponseData<LoginData>> phoneLogin(@Body RequestBody requestBody);

    @POST("user-api/user/cyber_identity_login")
    Call<AMResponseData<LoginData>> loginByCyber(@Body RequestBody requestBody);

    @POST("user-api/user/wechat_login")
    Call<AMResponseData<LoginData>> loginByweChat(@Body RequestBody requestBody);

    /**
     * The same UserProfile bean is decoded from this path, from user-api/user/account/info and
     * from payment-api/get_user_info. Fields that one endpoint leaves out stay at their defaults.
     */
    @GET("user-api/user/profile")
    Call<AMResponseData<UserProfile>> getUserProfile();

    @GET("user-api/user/account/info")
    Call<AMResponseData<UserProfile>> getAccountInfo();

    @GET("user-api/user/info")
    Call<AMResponseData<UserInfo>> getUserInfo();

    /**
     * Shares the path of getUserProfile; only the verb separates the write (POST) from the read
     * (GET).
     */
    @POST("user-api/user/profile")
    Call<AMResponseData<Object>> upDateUserProfile(@Body RequestBody requestBody);

    /**
     * As with every Call here, no request leaves the device until the returned Call is executed or
     * enqueued. A Call can run only once, so a retry needs clone().
     */
    @POST("user-api/user/logout")
    Call<AMResponseData<Object>> loginOut(@Body RequestBody requestBody);

    @POST("user-api/device/info")
    Call<AMResponseData<Object>> upDateDeviceInfo(@Body RequestBody requestBody);

    /**
     * Uses PUT with a body, while the profile update above uses POST; the verb must match what
     * each path accepts.
     */
    @PUT("user-api/user/nickname")
    Call<AMResponseData<Object>> upDateNickName(@Body RequestBody requestBody);

    @GET("feed-api/welcome/app_info")
    Call<AMResponseData<HomeWelcomeData>> getAppWelcomeInfo();

    /**
     * Removes a single conversation by POSTing a body rather than using DELETE.
     * deleteHistoryRecords below takes the bulk form at a separate path.
     */
    @POST("mainchat-api/conversation/delete")
    Call<AMResponseData<Object>> delHistoryRecordList(@Body RequestBody requestBody);

    @POST("mainchat-api/conversation/bulk_delete")
    Call<AMResponseData<Object>> deleteHistoryRecords(@Body RequestBody requestBody);

    /**
     * Retrofit substitutes sessionId into {id} URL-encoded, so a '/' inside it becomes %2F and
     * stays in one segment. A null sessionId throws before any request is made.
     */
    @DELETE("video-api/v1/chat/{id}")
    Call<AMResponseData<Object>> delQingyingHistoryRecordList(@Path("id") String sessionId);

    /**
     * Reuses LoginData for a chat-status reply, so only the fields this endpoint fills are
     * meaningful.
     */
    @GET("mainchat-api/guest/chat_status")
    Call<AMResponseData<LoginData>> getChatStatus();

    /**
     * Each share-api/short method takes a caller-built body and returns AssistantShareData; only
     * the path differs between them.
     */
    @POST("share-api/short/assistant_card")
    Call<AMResponseData<AssistantShareData>> getAssistantCardShare(@Body RequestBody requestBody);

    @POST("share-api/short/assistant")
    Call<AMResponseData<AssistantShareData>> getAssistantShare(@Body RequestBody requestBody);

    @POST("share-api/short/video_chat")
    Call<AMResponseData<AssistantShareData>> getVideoShare(@Body RequestBody requestBody);

    /**
     * The payload is a bare String, not a bean, so the converter must accept a JSON string value
     * at that position.
     */
    @POST("backend-api/v1/conversation/share/create")
    Call<AMResponseData<String>> getShortLink(@Body RequestBody requestBody);

    @GET("share-api/v1/user_invitation/try_info")
    Call<AMResponseData<AgentPermissionData>> getAgentStatus(@Query("assistant_id") String assistantId);

    @POST("share-api/short/assistant_qy")
    Call<AMResponseData<AssistantShareData>> getQingyingAgentShare(@Body RequestBody requestBody);

    /**
     * getShareContent POSTs to this same assistant_history path but decodes the reply as ShareData
     * instead of AssistantShareData.
     */
    @POST("share-api/short/assistant_history")
    Call<AMResponseData<AssistantShareData>> getAgentContentShare(@Body RequestBody requestBody);

    @POST("share-api/short/album")
    Call<AMResponseData<AssistantShareData>> getAlbumShare(@Body RequestBody requestBody);

    /**
     * The memory-api methods take typed request beans instead of RequestBody. The registered
     * converter must be able to serialize each Req* class, or the call fails before it is sent.
     */
    @POST("memory-api/open/memory/modify_memory")
    Call<AMResponseData<ResUpdateMemory>> updateMemory(@Body ReqUpdateMemory data);

    @POST("memory-api/open/memory/delete_memory")
    Call<AMResponseData<Object>> deleteMemory(@Body ReqDeleteMemory data);

    @POST("memory-api/open/memory/delete_all_memory")
    Call<AMResponseData<Object>> deleteAllMemory(@Body ReqDeleteAllMemory data);

    @POST("memory-api/open/memory/evaluate_memory")
    Call<AMResponseData<Object>> memoryNegativeFeedback(@Body ReqMemoryEvaluate data);

    /**
     * The payload is a JSON list. Its element type ItemMemoryBean is taken from the generic
     * signature, so the converter builds a List of beans rather than raw maps.
     */
    @POST("memory-api/open/memory/search_memory")
    Call<AMResponseData<List<ItemMemoryBean>>> searchMemory(@Body ReqSearchMemory data);

    @POST("memory-api/open/memory/confirm_memory")
    Call<AMResponseData<Object>> updateMemoryConfirmAdd(@Body ReqConfirm data);

    /**
     * The boxed Boolean is written as memory_switch=true or memory_switch=false. A null leaves the
     * parameter out, so the server receives no value at all.
     */
    @GET("memory-api/open/memory/set_memory_status")
    Call<AMResponseData<Object>> updateMemorySaveState(@Query("memory_switch") Boolean status);

    /**
     * The memory list is read with a GET keyed by source. As with other String queries, a null
     * source is omitted from the URL.
     */
    @GET("memory-api/open/memory")
    Call<AMResponseData<ResMemoryItem>> getMemoryList(@Query("source") String source);

    // impove
    @POST("impove")
    Observable<AMResponseData<ImProveData>> search(@Body RequestBody requestBody);

    /**
     * Shares its reply type QuestionPositionData with getQuestionSplit under live-chat-api, so a
     * single parser serves both split endpoints.
     */
    @POST("edu-api/study_support/question_split")
    Call<AMResponseData<QuestionPositionData>> getStudySupportQuestionSplit(@Body RequestBody requestBody);

    @POST("edu-api/tool/image2text")
    Call<AMResponseData<ImageToTextData>> image2text(@Body RequestBody requestBody);

    /**
     * Read counterpart of updateHaiPaiGrade below. The read is keyed by an assistant_id query,
     * while the update carries everything in its body.
     */
    @GET("edu-api/profile/get")
    Call<AMResponseData<ResHaipaiGrade>> getHaiPaiGrade(@Query("assistant_id") String assistantId);

    @POST("edu-api/profile/update")
    Call<AMResponseData<Object>> updateHaiPaiGrade(@Body RequestBody requestBody);

    /**
     * Returns the tag list for one assistant. A null assistantId drops the query, so the request
     * goes out with no assistant filter.
     */
    @GET("edu-api/config/history_log/tag_list")
    Call<AMResponseData<AgentHistoryTagData>> getHistoryTagList(@Query("assistant_id") String assistantId);

    /**
     * Uses PUT with a body and returns HDImageInfo, unlike the trial endpoints further down, which
     * are bodiless GETs.
     */
    @PUT("drawing-api/v1/image/hd_img")
    Call<AMResponseData<HDImageInfo>> getHudImg(@Body RequestBody requestBody);

    @POST("live-chat-api/question_split")
    Call<AMResponseData<QuestionPositionData>> getQuestionSplit(@Body RequestBody requestBody);

    /**
     * Reads the live config with a POST that has a body; the set_live_config and set_scene_config
     * writes follow at sibling paths.
     */
    @POST("live-chat-api/get_live_config")
    Call<AMResponseData<LiveConfigData>> getLiveChatConfig(@Body RequestBody requestBody);

    @POST("live-chat-api/set_live_config")
    Call<AMResponseData<Object>> updateLiveChatConfig(@Body RequestBody requestBody);

    @POST("live-chat-api/set_scene_config")
    Call<AMResponseData<Object>> updateLiveChatSceneConfig(@Body RequestBody requestBody);

    @POST("live-chat-api/chat")
    Call<AMResponseData<LiveChatData>> getLiveChat(@Body RequestBody requestBody);

    /**
     * The two digital_human calls differ only in path. Both send a caller-built body and discard
     * the payload type.
     */
    @POST("llj-api/v1/digital_human/interrupt")
    Call<AMResponseData<Object>> interruptDigitalHuman(@Body RequestBody requestBody);

    @POST("llj-api/v1/digital_human/exit_room")
    Call<AMResponseData<Object>> digitalHumanExitRoom(@Body RequestBody requestBody);


    /**
     * The trial counters are bodiless GETs. The caller reads the typed bean to decide whether the
     * feature is still available.
     */
    @GET("drawing-api/v1/trial/hd_download")
    Call<AMResponseData<HDDownloadInfo>> getHdDownloadTimes();

    /**
     * getAIClearTimes and getAIEraseTimes hit the same drawing-api/v1/trial/erase path. The first
     * binds the reply to AIClearInfo; the second leaves it untyped.
     */
    @GET("drawing-api/v1/trial/erase")
    Call<AMResponseData<AIClearInfo>> getAIClearTimes();

    @GET("drawing-api/v1/trial/erase")
    Call<AMResponseData<Object>> getAIEraseTimes();

    /**
     * Returns the Assistant bean for the id sent as the assistant_id query.
     */
    @GET("backend-api/assistant/info")
    Call<AMResponseData<Assistant>> getAssistant(@Query("assistant_id") String assistantId);

    @GET("backend-api/assistant/plus_model/user_info")
    Call<AMResponseData<PlusModeData>> getPlusModeState();

    /**
     * Badge data and the welcome notification (getNotification) both decode into NotificationData
     * from different paths.
     */
    @GET("feed-api/notification/v1/badge")
    Call<AMResponseData<NotificationData>> getMessageBadge();

    /**
     * Same path as getAgentContentShare. The chosen method decides whether the reply is read as
     * ShareData or AssistantShareData.
     */
    @POST("share-api/short/assistant_history")
    Call<AMResponseData<ShareData>> getShareContent(@Body RequestBody requestBody);

    @POST("backend-api/v1/image_service/get_share_image_crop")
    Call<AMResponseData<ShareData>> getShareImg(@Body RequestBody requestBody);

    /**
     * getOperationData and getClientConfigData request the same path with the same tag query. The
     * method the caller picks fixes whether the JSON becomes OaidUpdateData or ClientConfigData.
     */
    @GET("operation-api/config/operation_data")
    Call<AMResponseData<OaidUpdateData>> getOperationData(@Query("tag") String tag);

    @GET("operation-api/config/operation_data")
    Call<AMResponseData<ClientConfigData>> getClientConfigData(@Query("tag") String tag);

    /**
     * The model_voice_id query selects the voice; a null modelId omits it.
     */
    @GET("digital-human-api/v1/user_tts/detail")
    Call<AMResponseData<TimbreItem>> getTimbreDetail(@Query("model_voice_id") String modelId);

    @GET("digital-human-api/v1/user_tts/list")
    Call<AMResponseData<TimbreList>> getUserTTSList();

    /**
     * Returns a single TimbreItem, the same type as getTimbreDetail, while the list endpoints wrap
     * items in TimbreList.
     */
    @GET("digital-human-api/v1/user_tts/using")
    Call<AMResponseData<TimbreItem>> getUserSelectTimbre();

    @GET("digital-human-api/v1/user_tts/official_list")
    Call<AMResponseData<TimbreList>> getOfficialTTSList();

    @GET("digital-human-api/v1/user_tts/standard_text")
    Call<AMResponseData<TimbreCloneText>> getStandardText();

    /**
     * Returns TimbrePreCheckInfo for a caller-built body.
     */
    @POST("digital-human-api/v1/user_tts/check")
    Call<AMResponseData<TimbrePreCheckInfo>> timbreCheck(@Body RequestBody requestBody);

    /**
     * A DELETE carries no body here, so the target voice travels as the model_voice_id query
     * instead.
     */
    @DELETE("digital-human-api/v1/user_tts")
    Call<AMResponseData<Object>> deleteUserTimbre(@Query("model_voice_id") String modelId);

    /**
     * The change_using and change_title updates are PUTs with bodies on sibling paths.
     */
    @PUT("digital-human-api/v1/user_tts/change_using")
    Call<AMResponseData<Object>> changeTimbreUsing(@Body RequestBody requestBody);

    @PUT("digital-human-api/v1/user_tts/change_title")
    Call<AMResponseData<Object>> changeTimbreTitle(@Body RequestBody requestBody);

    /**
     * The account phone endpoints split into captcha requests, which return Object, and
     * verification steps, which return LoginData.
     */
    @POST("user-api/user/account/verify_current_phone")
    Call<AMResponseData<LoginData>> verifyCurrentPhone(@Body RequestBody requestBody);

    /**
     * Untyped reply, like the other captcha requests around it.
     */
    @POST("user-api/user/logoff_captcha")
    Call<AMResponseData<Object>> logoffGetCode(@Body RequestBody requestBody);

    @POST("user-api/user/account/current_phone_captcha")
    Call<AMResponseData<Object>> getCurrentPhoneCode(@Body RequestBody requestBody);

    @POST("user-api/user/account/new_phone_captcha")
    Call<AMResponseData<Object>> getNewPhoneCode(@Body RequestBody requestBody);

    /**
     * verifyNoCodePhone and verifyNewPhone both PUT and both return LoginData, at strict_phone and
     * phone respectively.
     */
    @PUT("user-api/user/account/strict_phone")
    Call<AMResponseData<LoginData>> verifyNoCodePhone(@Body RequestBody requestBody);

    @PUT("user-api/user/account/phone")
    Call<AMResponseData<LoginData>> verifyNewPhone(@Body RequestBody requestBody);

    @GET("payment-api/get_user_info")
    Call<AMResponseData<UserProfile>> getPayUserInfo();

    /**
     * Returns TradeInfo. The Alipay and WeChat methods below each take their own body and return
     * their provider's info bean.
     */
    @POST("payment-api/create_trade")
    Call<AMResponseData<TradeInfo>> createTrade(@Body RequestBody requestBody);

    @POST("payment-api/payAli/app")
    Call<AMResponseData<AlipayInfo>> getAliPayInfo(@Body RequestBody requestBody);

    @POST("payment-api/payWechat/app")
    Call<AMResponseData<WechatpayInfo>> getWechatPayInfo(@Body RequestBody requestBody);

    /**
     * A bodiless GET whose reply is bound to VipTipData.
     */
    @GET("payment-api/customer/type")
    Call<AMResponseData<VipTipData>> getVipTip();

    @POST("payment-api/close_pay")
    Call<AMResponseData<Object>> closePay(@Body RequestBody requestBody);

    /**
     * The single-trade lookup returns TradeDetail, while the order/status POST below returns
     * TradeDetailList.
     */
    @POST("payment-api/get_trade_detail")
    Call<AMResponseData<TradeDetail>> getTradeDetail(@Body RequestBody requestBody);

    @POST("payment-api/order/status")
    Call<AMResponseData<TradeDetailList>> getContinueTradeDetail(@Body RequestBody requestBody);

    @GET("payment-api/v1/cs/me")
    Call<AMResponseData<MyOrderFeedInfo>> getMyOrderFeedInfo();

    /**
     * This path has no service prefix, so it resolves directly under the base URL's path.
     */
    @GET("list_orders")
    Call<AMResponseData<Object>> getOrderList();

    /**
     * Returns AlipayInfo, the same bean the ai_wallet status and URL calls below decode into.
     */
    @GET("payment-api/ai_wallet/auth")
    Call<AMResponseData<AlipayInfo>> getAlipayLoginAuth();

    /**
     * memberType is a primitive int and is always sent, e.g. member_type=1. A null assistantId is
     * dropped, leaving only member_type.
     */
    @GET("member-api/member/member_info")
    Call<AMResponseData<MemberInfo>> getMemberInfo(@Query("member_type") int memberType, @Query("assistant_id") String assistantId);

    /**
     * Uses POST with a body to fetch LearningProfileData.
     */
    @POST("edu-api/portfolio/v1/info")
    Call<AMResponseData<LearningProfileData>> learningProfile(@Body RequestBody requestBody);

    @POST("edu-api/study_support/update_exam_paper")
    Call<AMResponseData<Object>> updateExamPager(@Body RequestBody requestBody);

    /**
     * A bodiless GET returning ExperimentGroupData.
     */
    @GET("operation-api/experimental/groups")
    Call<AMResponseData<ExperimentGroupData>> getExperimenta();

    /**
     * The user-api/teen endpoints create, open, close and log into the sub-account. Those
     * returning SubAccountData hand back the account state, and the rest return an untyped
     * payload.
     */
    @GET("user-api/teen/exist")
    Call<AMResponseData<SubAccountStatus>> getSubAccountStatus();

    @POST("user-api/teen/account")
    Call<AMResponseData<SubAccountData>> createSubAccount(@Body RequestBody requestBody);

    /**
     * replaceStudyModePassword and updateNewPassword PUT to different paths (teen/password and
     * teen/edu/password), so the caller must pick the one for the flow it is in.
     */
    @PUT("user-api/teen/password")
    Call<AMResponseData<Object>> replaceStudyModePassword(@Body RequestBody requestBody);

    @PUT("user-api/teen/edu/password")
    Call<AMResponseData<Object>> updateNewPassword(@Body RequestBody requestBody);

    /**
     * The edu verify path differs from the teen/verify_password path of verifyStudyModePassword
     * below; both reply untyped.
     */
    @POST("user-api/teen/edu/verify_password")
    Call<AMResponseData<Object>> verifyPassword(@Body RequestBody requestBody);

    //开启青少年模式
    @POST("user-api/teen/open")
    Call<AMResponseData<SubAccountData>> openStudyMode(@Body RequestBody requestBody);

    /**
     * Returns SubAccountData, like the open and close calls.
     */
    @POST("user-api/teen/pwd_login")
    Call<AMResponseData<SubAccountData>> pwdLogin(@Body RequestBody requestBody);

    // 校验家长模式密码
    @POST("user-api/teen/verify_password")
    Call<AMResponseData<Object>> verifyStudyModePassword(@Body RequestBody requestBody);

    //关闭青少年模式
    @POST("user-api/teen/close")
    Call<AMResponseData<SubAccountData>> closeStudyMode(@Body RequestBody requestBody);

    @POST("feed-api/welcome/v3/recommend_ignore/{assistant_id}")
    Call<AMResponseData<Object>> cancleRecommend(@Path("assistant_id") String assistantId);

    /**
     * A PUT with a body whose reply is left untyped.
     */
    @PUT("user-api/user/setting/sync_storage")
    Call<AMResponseData<Object>> upDateCloudKnowOpenState(@Body RequestBody requestBody);

    /**
     * Keeps the trailing slash in the path. The int size is always sent, e.g. size=10.
     */
    @GET("glms-api/assistant/messages/main_page/")
    Call<AMResponseData<SubscribleData>> getUnreadSubscrible(@Query("size") int size);

    @POST("action-api/assistant/subscribe/read")
    Call<AMResponseData<Object>> readSubscribe(@Body RequestBody requestBody);

    /**
     * Returns PromptOptResponseData for a caller-built body.
     */
    @POST("conversation-api/optimization/prompt")
    Call<AMResponseData<PromptOptResponseData>> optPrompt(@Body RequestBody requestBody);

    /**
     * PUTs to feed-api/assistant_top/assistant, the same path that topAssistant(RequestBody) POSTs
     * to and removeAssistant DELETEs. The HTTP verb alone picks the operation.
     */
    @PUT("feed-api/assistant_top/assistant")
    Call<AMResponseData<Object>> cancleTopAssistant(@Body RequestBody requestBody);

    /**
     * POSTs a caller-built body; the reply is untyped.
     */
    @POST("user-api/user/block/appeal")
    Call<AMResponseData<Object>> applyRemoveIllegal(@Body RequestBody requestBody);

    /**
     * Overloaded with the String version further down; see the note there.
     */
    @POST("feed-api/assistant_top/assistant")
        //置顶助手
    Call<AMResponseData<Object>> topAssistant(@Body RequestBody requestBody);

    /**
     * Binding POSTs a body and returns LoginData. unBindWechat DELETEs the same path with no body.
     */
    @POST("user-api/user/account/wechat")
    Call<AMResponseData<LoginData>> bindWeChat(@Body RequestBody requestBody);

    @DELETE("user-api/user/account/wechat")
    Call<AMResponseData<Object>> unBindWechat();

    /**
     * The four ai_wallet POSTs differ only in path and all decode AlipayInfo, so each caller reads
     * just the fields its endpoint fills.
     */
    @POST("payment-api/ai_wallet/trade_status")
        //获取订单状态
    Call<AMResponseData<AlipayInfo>> aiReWardStatus(@Body RequestBody requestBody);

    @POST("payment-api/ai_wallet/sign_status")
        //自动续费
    Call<AMResponseData<AlipayInfo>> aiReWardSignStatus(@Body RequestBody requestBody);

    @POST("payment-api/ai_wallet/sign_url")
        //获取续费url和trade_no
    Call<AMResponseData<AlipayInfo>> aiWalletSign(@Body RequestBody requestBody);

    @POST("payment-api/ai_wallet/trade_url")   //获取重新打赏的url 和 trade_no
    Call<AMResponseData<AlipayInfo>> aiReWardUrl(@Body RequestBody requestBody);

    /**
     * Avatar uses PUT, like the nickname update.
     */
    @PUT("user-api/user/avatar")
    Call<AMResponseData<Object>> upDateAvatar(@Body RequestBody requestBody);

    @POST("payment-api/sign/cancel")
    Call<AMResponseData<Object>> cancleVip(@Body RequestBody requestBody);

    /**
     * POSTs a caller-built body, and the reply still passes through the converter as
     * AMResponseData.
     */
    @POST("bdms/p.gif")
    Call<AMResponseData<Object>> analysis(@Body RequestBody requestBody);

    /**
     * Renames via POST with a body rather than PUT.
     */
    @POST("mainchat-api/conversation/modify_title")
    Call<AMResponseData<Object>> renameConversation(@Body RequestBody requestBody);

    /**
     * getHomeBottomTip and getAssistantBottomTip call the same path. Each sends only its own
     * query, version or assistant_id, and either is dropped if null.
     */
    @GET("feed-api/v2/welcome/info")
    Call<AMResponseData<HomeBottomData>> getHomeBottomTip(@Query("version") String version);

    @GET("feed-api/v2/welcome/info")
    Call<AMResponseData<HomeBottomData>> getAssistantBottomTip(@Query("assistant_id") String assistantId);

    /**
     * Pages by offset and page_size. Both are primitives and always present, e.g.
     * offset=0&page_size=20, while getAllVideoHistoryList pages by page number instead.
     */
    @GET("backend-api/v1/conversation/bot/list")
    Call<AMResponseData<BotList>> getHistoryRecordList(@Query("offset") int offset, @Query("page_size") int pageSize);
    /**
     * Returns a single Bot, the same type as getAssistHistoryUnread.
     */
    @GET("feed-api/assistant/recent_history")
    Call<AMResponseData<Bot>> getRecentHistory(@Query("assistant_id") String assistantId);

    /**
     * Pages by page and page_size, both always sent.
     */
    @GET("video-api/v1/chat/list")
    Call<AMResponseData<QingyingListData>> getAllVideoHistoryList(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Read counterpart of upDateHomeTools, which POSTs the new menu settings to
     * feed-api/bot/menu/setting.
     */
    @GET("feed-api/bot/menu/list")
    Call<AMResponseData<BotMenusResponseData>> getHomeTools();

    @POST("feed-api/bot/menu/setting")
    Call<AMResponseData<Object>> upDateHomeTools(@Body RequestBody requestBody);
    // /v1/profile_settings/info
    @GET("llj-api/v1/profile_settings/info")
    Call<AMResponseData<LLJUserInfo>> getLLJUserInfo();
    // /v1/reference/random_greeting
    @GET("llj-api/v1/reference/random_greeting")
    Call<AMResponseData<LLJGreetingData>> getLLJRandomGreeting();
    // 更新内容接口
    @POST("llj-api/v1/profile_settings")
    Call<AMResponseData<Object>> updateLLJUserInfo(@Body RequestBody requestBody);
    // /v1/reference/bgm_list
    @GET("llj-api/v1/reference/bgm_list")
    Call<AMResponseData<List<LLJCallBgmItem>>> getLLJCallBgmList();
    // /v1/chat/history_list
    @GET("llj-api/v1/chat/history_list")
    Call<AMResponseData<LLJHistoryResponse>> getLLJHistory(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Same offset and page_size paging as getHistoryRecordList, but at the sub_list path with a
     * XiaoZhiList reply.
     */
    @GET("backend-api/v1/conversation/bot/sub_list")
    Call<AMResponseData<XiaoZhiList>> getXiaoZhiHistoryRecordList(@Query("offset") int offset, @Query("page_size") int pageSize);

    /**
     * A null keyword is omitted, while page_size is always sent, so getAssistAtList(null, 20)
     * requests only page_size=20.
     */
    @GET("feed-api/assistant/mention_list")
    Call<AMResponseData<AgentListData>> getAssistAtList(@Query("keyword") String keyword, @Query("page_size") int page_size);

    /**
     * The id fills {assistant_id} URL-encoded; null throws before any request is made.
     */
    @GET("feed-api/assistant/tool_status/{assistant_id}")
    Call<AMResponseData<Bot>> getAssistHistoryUnread(@Path("assistant_id") String assistant_id);

    /**
     * The two ints are always sent, while a null bot or source is dropped. For example,
     * getAllHistoryList(0, 20, null, null) yields ?offset=0&limit=20.
     */
    @GET("mainchat-api/v2/conversation/list")
    Call<AMResponseData<BotData>> getAllHistoryList(@Query("offset") int offset, @Query("limit") int limit, @Query("bot") String bot, @Query("chat_source") String source);

    @GET("feed-api/assistant_feedback/info")
    Call<AMResponseData<AssistantFeedbackInfoWrapper>> assistantFeedbackInfo(@Query("assistant_id") String assistantId);

    /**
     * Unlike the sibling feedback calls, this one sends the value under the query key id, not
     * assistant_id.
     */
    @GET("feed-api/assistant_feedback/is_self")
    Call<AMResponseData<AssistantStatus>> assistantFeedbackIsSelf(@Query("id") String assistantId);

    @GET("feed-api/assistant_feedback/average_score")
    Call<AMResponseData<AssistantAverageScore>> averageScore(@Query("assistant_id") String assistantId);

    /**
     * Returns AssistantMeetCondition for the given assistant_id.
     */
    @GET("feed-api/assistant_feedback/meet_condition")
    Call<AMResponseData<AssistantMeetCondition>> meetCondition(@Query("assistant_id") String assistantId);

    /**
     * Posts the caller-built feedback body; the reply is untyped.
     */
    @POST("feed-api/assistant_feedback/create")
    Call<AMResponseData<Object>> submitAssistantEvaluate(@Body RequestBody requestBody);


    /**
     * getNewsTag and updateTag share one path; GET reads the tags and POST writes them.
     */
    @GET("feed-api/news/subscription/tag/list")
    Call<AMResponseData<NewsTags>> getNewsTag();

    @POST("feed-api/news/subscription/tag/list")
    Call<AMResponseData<Object>> updateTag(@Body RequestBody requestBody);

    /**
     * Returns CheckResult for a caller-built body.
     */
    @POST("feed-api/news/subscription/tag/check")
    Call<AMResponseData<CheckResult>> checkTag(@Body RequestBody requestBody);

    /**
     * A reporting call whose payload is untyped.
     */
    @POST("user-api/teen/edu/report_toast_event")
    Call<AMResponseData<Object>> reportToastEvent(@Body RequestBody requestBody);

    /**
     * The boolean is written as first=true or first=false, and being a primitive it is always
     * present.
     */
    @GET("feed-api/welcome/v3/assistant_list")
    Call<AMResponseData<MainItemAgentData>> getMainAssistList(@Query("first") boolean first);

    @GET("feed-api/welcome/v3/mascot_info")
    Call<AMResponseData<MainItemLogoData>> getMainLogo(@Query("first") boolean first);

    @GET("feed-api/welcome/v3/notification")
    Call<AMResponseData<NotificationData>> getNotification();

    /**
     * POST with only a path parameter, so Retrofit sends an empty body.
     */
    @POST("feed-api/welcome/v3/assistant_read/{assistant_id}")
    Call<AMResponseData<Object>> assistantRead(@Path("assistant_id") String assistantId);

    /**
     * These knowledge paths carry no -api prefix. The page and page_size ints are always sent.
     */
    @GET("knowledge/list")
    Call<AMResponseData<CloudKnowledgeData>> getKnowledgeList(@Query("page") int page, @Query("page_size") int pageSize);

    @POST("knowledge/upload_client")
    Call<AMResponseData<Object>> uploadKnowledge(@Body RequestBody requestBody);

    /**
     * Sends a caller-built body to stop_stream; the reply is untyped.
     */
    @POST("backend-api/assistant/stop_stream")
    Call<AMResponseData<Object>> stopStream(@Body RequestBody requestBody);

    /**
     * Posts a body to backend-api/v1/score; the reply is untyped.
     */
    @POST("backend-api/v1/score")
    Call<AMResponseData<Object>> submitNegativeFeedback(@Body RequestBody requestBody);

    //历史记录相关
    @POST("mainchat-api/conversation/search_log_history")
        //查找历史记录
    Call<AMResponseData<SearchHistoryData>> searchHistory(@Body RequestBody requestBody);

    //历史记录相关
    @GET("mainchat-api/conversation/messages")
    Call<AMResponseData<ChatHistoryData>> getChatHistoryData(@Query("assistant_id") String assistant_id, @Query("conversation_id") String conversation_id);

    /**
     * A null conversation_id is omitted, so the request then carries no query at all.
     */
    @GET("backend-api/v1/conversation/recommendation/list")
        //tips数据
    Call<AMResponseData<ChatRecommedTip>> getChatRecommend(@Query("conversation_id") String conversation_id);

    /**
     * A bodiless GET returning BotData, the same type as getAllHistoryList.
     */
    @GET("feed-api/assistant_top/v3/recent_list")
        //recentAgentList
    Call<AMResponseData<BotData>> getRecentAgentList();

    /**
     * This is an overload of topAssistant. A String id posts with no body to the toolkit path,
     * while a RequestBody argument posts a body to feed-api/assistant_top/assistant. Retrofit
     * parses each Method on its own, so the shared name is allowed.
     */
    @POST("feed-api/welcome/toolkit/top/{assistant_id}")
        //新增单个助手置顶
    Call<AMResponseData<Object>> topAssistant(@Path("assistant_id") String assistantId);

    /**
     * DELETE counterpart of topAssistant(String) on the same toolkit/top path; the id is
     * URL-encoded into the segment.
     */
    @DELETE("feed-api/welcome/toolkit/top/{assistant_id}")
    Call<AMResponseData<Object>> cancelTopAssistant(@Path("assistant_id") String assistantId);

    /**
     * Targets the separate top_plus path instead of top.
     */
    @DELETE("feed-api/welcome/toolkit/top_plus/{assistant_id}")
    Call<AMResponseData<Object>> cancelTopPlusAssistant(@Path("assistant_id") String assistantId);

    /**
     * A bodiless GET returning AgentToolsData.
     */
    @GET("feed-api/welcome/toolkit")
        // 小工具
    Call<AMResponseData<AgentToolsData>> getAgentTools();

    /**
     * A bodiless GET returning AIImageData.
     */
    @GET("feed-api/drawing/config")
        // 参考图
    Call<AMResponseData<AIImageData>> getReferenceImageData();

    @HTTP(hasBody = true, method = "DELETE", path = "feed-api/assistant_top/assistant")
    Call<AMResponseData<Object>> removeAssistant(@Body RequestBody requestBody);

    /**
     * The {key} placeholder is filled from activityId; a null value throws before any request is
     * made.
     */
    @GET("activity-api/activity/v1/{key}/info")
        // 活动信息
    Call<AMResponseData<ActivityInfo>> fetchActivityInfo(@Path("key") String activityId);

    /**
     * Combines a path parameter with a body. Both are required, and a null in either makes
     * Retrofit throw.
     */
    @POST("activity-api/activity/v1/{key}/toast_report")
        // 活动弹窗展示上报
    Call<AMResponseData<Object>> trackToastReport(@Path("key") String activityId, @Body RequestBody requestBody);

    @POST("activity-api/activity/v1/{key}/task/behavior_report")
        // 上报任务行为事件
    Call<AMResponseData<Object>> trackBehaviorReport(@Path("key") String activityId, @Body RequestBody requestBody);

    /**
     * Sends task as a query, omitted when null, and returns an untyped payload.
     */
    @GET("operation-api/config/client_exp")
    Call<AMResponseData<Object>> getTaskGroup(@Query("task")String task);

    //任务订阅
    @POST("action-api/assistant/customize_subscribe/create")
    Call<AMResponseData<Object>> createAgentTask(@Body RequestBody requestBody);

    /**
     * A bodiless GET returning AgentTaskConfig.
     */
    @GET("action-api/assistant/customize_subscribe/config")
    Call<AMResponseData<AgentTaskConfig>> getAgentTaskConfig();

    /**
     * A null assistantId drops the query and the request carries no assistant id.
     */
    @GET("action-api/assistant/customize_subscribe/detail/info")
    Call<AMResponseData<AgentSubscribeResponse>> queryAgentTask(@Query("assistant_id") String assistantId);

    /**
     * Create, update and delete for customize_subscribe are all POSTs with caller-built bodies at
     * sibling paths.
     */
    @POST("action-api/assistant/customize_subscribe/update")
    Call<AMResponseData<Object>> updateAgentTask(@Body RequestBody requestBody);

    @POST("action-api/assistant/customize_subscribe/delete")
    Call<AMResponseData<Object>> deleteAgentTask(@Body RequestBody requestBody);

}
