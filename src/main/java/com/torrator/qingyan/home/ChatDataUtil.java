/*
 * Turns chat history and streamed answers into the item list of a ChatAdapter. History replay
 * walks each message's input and output parts once and hands the finished list to the adapter. A
 * live question goes out as an OkHttp event-stream request; its "data: " lines are parsed into
 * ChatLeftData snapshots and pushed into streamSubjectA, which paces them onto the main thread
 * into handleDataStreamB. New text deltas go into streamSubjectB, which splits them into single
 * characters for handleChar and appendText, while tool, search, code and image parts go to the
 * update* methods; both mostly open a new answer item when no item carries the current messageId
 * and otherwise change the last item. The answer ends through finishStream once isStreamIdle sees
 * both streams done, and bindViews must run before any method that touches the adapter, list,
 * loading view or fragment.
 */
package com.torrator.qingyan.home;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrator.qingyan.bean.ChatRecommedTip;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsData;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsDataNew;
import com.torrator.qingyan.bean.chatdata.ChatApitoolsData;
import com.torrator.qingyan.bean.chatdata.ChatCodeData;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatHistoryData;
import com.torrator.qingyan.bean.chatdata.ChatImgData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;
import com.torrator.qingyan.bean.chatdata.ChatOpenVipData;
import com.torrator.qingyan.bean.chatdata.ChatRecommendTextData;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.chatdata.ChatScribleData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.bean.chatdata.MSearchData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.MainThreadRunner;
import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.HttpClientManager;
import app.util.JsonUtils;
import app.util.AppUtils;

import tts.TtsManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.ReplaySubject;
import io.ChatLeftAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger2;
import app.home.NetworkUtils;
import app.home.ScreenUtils;

import app.dialog.LoadingDialogManager;
import app.auth.LoginUtils;

import app.chat.util.ChatDiffCallback;
import app.chat.util.ChatTextUtils;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import adapter.ChatAdapter;

import pub.devrel.easypermissions.EasyPermissions;

// 管理智能体聊天数据处理的工具类，实现流式数据的缓冲、打字机渲染、工具调用与列表项的增量更新
public class ChatDataUtil implements Serializable {
    /**
     * Maps an Activity class name to its ChatDataUtil. getOrCreate fills it and removeInstance
     * drops the entry, so two activities of the same class share one instance and all of its
     * stream state.
     */
    public static final Map instances = new HashMap<>();
    public boolean isPaused;
    /**
     * Set when a socket error during the main read hands over to continue_stream. While it is
     * true, the main request's finally block leaves streamSubjectA open, so the continuation keeps
     * feeding the same subject and completes it itself. Cleared by resetState.
     */
    public boolean isResponsePending;
    /**
     * Fetched again from HttpClientManager for each main or continuation request.
     */
    public OkHttpClient httpClient;
    /**
     * True from stopPreChat until a cancelled read reports back. The read loop's catch block
     * checks it first and calls stopListener.onStop on the main thread instead of treating the
     * cancel as a network failure. finishStream and stopStreaming clear it.
     */
    public boolean isStopping = false;
    /**
     * The continue_stream call started by sendStopRequest, kept so stopPreChat and stopStreaming
     * can cancel it.
     */
    public okhttp3.Call passiveCall;
    /**
     * True when the snapshot stream is not running. resetState and startStreamA set it to false;
     * finishStreamA, stopStreamSubscriptions, showErrorTip, stopStreaming and finishStream set it
     * to true; isStreamIdle combines it with isStreamBIdle.
     */
    public boolean isStreamAIdle = true;
    public LinkedHashSet expandedUrls = new LinkedHashSet<>();
    /**
     * Idle flag of the character stream. startStreamB sets it to false, and while it is false
     * appendText leaves the growing text sub-item unended.
     */
    public boolean isStreamBIdle = true;
    /**
     * Citation and link entries for the current answer, passed to
     * ChatTextUtils.replaceCitationsWithLinks. Text items store this same list object as
     * clickSpan, and at times the field is pointed at the server's own metadata list, so a later
     * clear() or add() here is seen by every holder of that list.
     */
    public ArrayList clickSpanList = new ArrayList<>();
    public RecyclerView recyclerView;
    public ArrayList<ChatData> pendingLinks = new ArrayList<>();
    /**
     * Answer text already pushed into stream B for the current text part. Each snapshot carries
     * the full text so far, and it is compared with this buffer to find the new part. An empty
     * buffer is also how handleDataStreamB decides to start stream B.
     */
    public StringBuilder textBuffer = new StringBuilder();

    /**
     * Hidden when history loads, when stream B fails, and when finishStream ends an answer without
     * error.
     */
    public LinearLayout loadingView;
    /**
     * Emits true when a stop is requested; textStreamA and textStreamB end on it. resetState makes
     * a new one per request, since a PublishSubject does not replay values sent before
     * subscription.
     */
    public PublishSubject stopSubject;

    /**
     * True when the last browser command was open_url. The following browser_result then shows a
     * single title and url entry instead of the server's whole metadata list.
     */
    public boolean isBrowsing;
    /**
     * True while a search, open_url or click card waits for its outcome. The next text, code,
     * cogview or error part closes that card through handleToolError or handleToolFailure, so the
     * card does not stay in its loading state.
     */
    public boolean isToolRunning;
    /**
     * Values above 1 stop scrollToBottom and appendText from following the end of the list, and
     * make finishStream pin the last item where it is. updateLastText follows only at exactly 1.
     * Reset to 0 by resetState and finishStream.
     */
    public int scrollState;
    /**
     * Full final text kept when a finished snapshot no longer extends textBuffer; finishStreamB
     * writes it over the last text sub-item once both streams are idle.
     */
    public String pendingText;
    /**
     * Characters passed through handleChar since startStreamB. A value of 0 marks the first
     * character, where a "|" opens a table at once.
     */
    public int tokenCount;
    /**
     * ChatRecommendTextData items for the latest recommendation reply; getRecommendItems returns
     * this list object itself when it has entries.
     */
    public ArrayList recommendItems = new ArrayList<>();
    /**
     * Label of the running browser tool card during history replay, taken from the search text or
     * the opened page.
     */
    public String toolTipText;
    /**
     * Id of the answer being built. appendText and the update* methods look for it in the list to
     * choose between opening a new answer item and changing the last one. The error paths set it
     * to "", and containsMessageId never matches an empty id, so the next appended item opens a
     * new answer.
     */
    public String messageId;
    /**
     * Set with pendingToolPart when a system_error arrives while a tool card is running; the next
     * text part applies handleToolFailure again with the saved part before its own text is shown.
     */
    public boolean pendingToolFlag;
    public ChatLeftData.PartsBean pendingToolPart;
    /**
     * True between a function tool call and its function_result, so a system_error arriving
     * meanwhile can mark the api card failed.
     */
    public boolean pendingApiTool;
    /**
     * Toggled by each appendCodeChar call with isStart, that is by each ``` fence in the stream.
     * While true, characters skip image detection and go straight into the current sub-item.
     */
    public boolean isCodeBlockOpen = false;
    /**
     * Toggled by appendTableChar with isStart. While true, characters go straight into the current
     * sub-item, and two newlines followed by any character close the table.
     */
    public boolean isTableBlockOpen = false;
    /**
     * True when the current answer, or the last replayed one, was stopped for sensitive input or
     * output. It suppresses recommendations after history, makes finishStream flag the last item,
     * and hides user items from countNonErrorRightAndLeft.
     */
    public boolean isSensitive;
    /**
     * Backticks in a row that have not yet formed a fence. A third backtick turns them into a
     * fence; any other character flushes them as plain text together with itself.
     */
    public StringBuilder backtickBuffer = new StringBuilder();

    public TtsManager ttsPlayer;

    /**
     * Arguments of the last search or click command. A later failure counts as this tool's failure
     * only when the server's meta_data.failedCommand equals it.
     */
    public String failedCommand;

    /**
     * Set only by stopStreaming and cleared by resetState. It is volatile because OkHttp callback
     * threads read it to skip error handling after a user stop.
     */
    public volatile boolean isStopped;
    /**
     * Carries parsed snapshots from the network thread to stream A. A ReplaySubject hands earlier
     * items to a late subscriber, so snapshots sent before startStreamA subscribes are not lost.
     */
    public ReplaySubject streamSubjectA;
    /**
     * Carries text deltas to the typing stream. It is null until the first text part of an answer,
     * and finishStream sets it back to null.
     */
    public ReplaySubject streamSubjectB;

    public ChatAdapter adapter;
    /**
     * Worked out per snapshot in startStreamRequest. When it is true at a normal finish, a
     * ChatOpenVipData item is added instead of requesting recommendations.
     */
    public boolean needVipPrompt;
    /**
     * Subscriptions of stream A and stream B. Disposing them stops delivery without running their
     * doOnComplete handlers, so whoever disposes must also set the idle flags.
     */
    public Disposable disposableA;
    public Disposable disposableB;
    /**
     * Prefix of textBuffer already handed to speech; the next spoken chunk starts right after it.
     */
    public String lastText;
    /**
     * True while a main or continuation response is being read. A recommendation reply that
     * arrives meanwhile adds no suggestions, and a failed one leaves the list alone.
     */
    public boolean isStreaming;
    /**
     * Callback given to stopPreChat; it is called once the previous answer has stopped, either
     * there or from a cancelled read.
     */
    public StopListener stopListener;

    /**
     * logic_id of the first part of the latest snapshot, sent with history_id when continue_stream
     * resumes an interrupted answer.
     */
    public String logicId;
    /**
     * Characters of a possible ![..](..) image markdown, held back from the text while
     * handleBracketChar decides what they are.
     */
    public StringBuilder bracketBuffer = new StringBuilder();
    /**
     * Backticks counted in a row; reset to 0 by any other character through bufferNewline.
     */
    public AtomicInteger consecutiveBackticks = new AtomicInteger(0);
    public HomeFragment homeFragment;

    public Observable textStreamA;

    public Observable textStreamB;

    /**
     * When true, stopping or finishing an answer also clears the fragment's imageUrl and cancels
     * pending uploads.
     */
    public boolean isFirstStream = true;
    /**
     * Hold the current stream subscriptions; resetState clears them before a new request and the
     * start methods replace them.
     */
    public CompositeDisposable disposablesA;
    public CompositeDisposable disposablesB;
    /**
     * Pending recommendation request, cancelled before a new one starts.
     */
    public Call recommendCall;
    /**
     * Last non-empty question passed to buildChatRequest.
     */
    public String lastQuestion;
    /**
     * Set once a text part reports finish. Stream A's filter then drops every later snapshot,
     * until resetState or resetStreamB clears it again.
     */
    public AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * When true, handleRecommend keeps a trailing loading item and adds no suggestions.
     */
    public boolean recommendCanceled;
    /**
     * The main stream call, cancelled by stopPreChat and stopStreaming.
     */
    public okhttp3.Call streamCall;
    /**
     * Start time of the current main request; the arrival of the first snapshot with an id is
     * reported against it.
     */
    public long requestStartTime;
    /**
     * Full text of the latest text snapshot handled by handleDataStreamB.
     */
    public String currentText;
    public boolean hasMSearch;
    /**
     * Id of the first snapshot of the current request, or "" until one arrives. It is stamped onto
     * the user items in pendingRightData and used in reports.
     */
    public String chatId;
    /**
     * User-side items of the current question, kept so that error and sensitive states can be set
     * on them when the answer fails.
     */
    public ArrayList pendingRightData;
    /**
     * Image markdown state traced by handleBracketChar: 0 for none, 1 after "!", 2 after "![", and
     * above 2 while the rest of the markdown is collected.
     */
    public AtomicInteger bracketCount = new AtomicInteger(0);
    /**
     * True when a stream asked for the user's location; finishStream then skips both the vibration
     * and the recommendation request.
     */
    public boolean isRetried;
    /**
     * Message shown when stream A ends, set from an error snapshot or from a JSON error line in
     * the response body.
     */
    public String errorMessage;
    /**
     * Latest parsed snapshot, or after a history load a stub holding only the conversation and
     * assistant ids. buildChatRequest, stopRemoteStream and continue_stream read their ids from
     * it.
     */
    public ChatLeftData currentData;
    /**
     * Newlines seen in a row; exactly two followed by "|" open a table.
     */
    public AtomicInteger newlineCount = new AtomicInteger(0);
    /**
     * Set by a failed continuation or by stopAndRestart when it cannot resume. It keeps the main
     * read from completing stream A and makes finishStreamA end the answer as an error.
     */
    public boolean hasError;
    /**
     * meta_data of the latest replayed user input; it is copied onto the reply item that follows
     * it and read when the request for that input is rebuilt.
     */
    public ChatLeftData.MetaDataBean lastMetaData;



    /**
     * Replaces the list with one conversation's history. On success currentData becomes a stub
     * with the conversation and assistant ids, so the next buildChatRequest continues this
     * conversation instead of starting a new one.
     */
    public void loadHistory(String assistantId, String conversationId) {
        loaded = false;
        // The loading dialog is dismissed in both callback paths.
        LoadingDialogManager.getInstance().showWithMessage(homeFragment.getActivity().getFragmentManager(), "加载中...");
        AMServer.getChatHistoryData(assistantId, conversationId, new AMRetrofitCallback() {
            public void handleHistory(ChatHistoryData data) {
                Logger2.info("ChatDataUtil", JsonUtils.toJson(data));
                LoadingDialogManager.getInstance().dismiss();
                // A null or empty history leaves the list and currentData as they were; only
                // markLoaded runs.
                if (data != null && !CollectionUtils.isEmpty(data.messages)) {
                    Analytics.getInstance().trackPfWithValue("chat", "history_data", assistantId + "_" + conversationId);
                    currentData = new ChatLeftData();
                    currentData.setConversation_id(data.conversation_id);
                    currentData.setAssistant_id(assistantId);
                    loadHistoryMessages(data.messages, data.conversation_id, data.plus_model_available, data.if_plus_model);
                }
                // Runs after the list is rebuilt, so sends queued during the load see the loaded
                // conversation.
                markLoaded();
            }

            @Override
            public void success(Object data) {
                handleHistory((ChatHistoryData) data);
            }

            @Override
            public void failed(int code, String message) {
                // Failure changes nothing on screen except the dialog, but still releases the
                // queued sends.
                Logger2.info("ChatDataUtil", message);
                LoadingDialogManager.getInstance().dismiss();
                markLoaded();
            }
        });
    }

    /**
     * False while a history load runs. Sends made meanwhile wait in pendingAfterLoad and run, in
     * order, once the load ends either way.
     */
    public boolean loaded = true;
    public final List<Runnable> pendingAfterLoad = new ArrayList<>();
    /** Locks the input's scene suggestions while an attachment is being prepared. */
    public boolean inputLocked;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs the action at once when no history load is running, otherwise queues it for markLoaded.
     */
    public void doOnLoaded(Runnable action) {
        if (loaded) {
            action.run();
        } else {
            pendingAfterLoad.add(action);
        }
    }

    private void markLoaded() {
        loaded = true;
        // The queue is copied and cleared before running, so an action that starts another
        // loadHistory and queues more work adds to a fresh list instead of the one being walked.
        List<Runnable> actions = new ArrayList<>(pendingAfterLoad);
        pendingAfterLoad.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    /**
     * Rebuilds clickSpanList from a part's citations, one entry per citation in order, so an
     * entry's index matches the citation's position. A citation without metadata still gets an
     * entry with empty title and url, and a part without citations leaves the list empty.
     */
    public final void collectCitations(ChatLeftData.PartsBean item) {
        if (item.getMeta_data() == null || CollectionUtils.isEmpty(item.getMeta_data().getCitations())) {
            clickSpanList.clear();
            return;
        }

        clickSpanList.clear();
        for (ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean citation : item.getMeta_data().getCitations()) {
            if (citation.getMetadata() != null) {
                ChatLeftData.MetaDataList metaData = new ChatLeftData.MetaDataList();
                metaData.setTitle(citation.getMetadata().getTitle());
                metaData.setUrl(citation.getMetadata().getUrl());
                if (citation.getMetadata().getExtra() != null) {
                    metaData.setIndex(citation.getMetadata().getExtra().getCited_message_idx());
                }
                clickSpanList.add(metaData);
            } else {
                ChatLeftData.MetaDataList metaData = new ChatLeftData.MetaDataList();
                metaData.setTitle("");
                metaData.setUrl("");
                clickSpanList.add(metaData);
            }
        }
    }

    /**
     * Rebuilds all items from history in one pass: each input becomes user items and each output
     * becomes one ChatLeftData whose data list holds its text, tool, code and image sub-items in
     * part order. The list goes to the adapter once at the end, followed by either the VIP item or
     * a recommendation request.
     */
    public final void loadHistoryMessages(List messages, String conversationId, boolean plusModelAvailable, boolean ifPlusModel) {
        // Every item in display order; user and answer items are mixed, so the list is untyped.
        List loadList = new ArrayList<>();
        // Query groups of the current turn's msearch calls. The search card stores this same list
        // object, so groups added after the card was made still show in it.
        ArrayList<MSearchData> mSearchList = new ArrayList<>();
        // Title and arguments of the last function tool call, held until the "tool" role part with
        // its result builds the api card; both are cleared at each new input.
        String apiToolArguments = null;
        String apiToolTitle = null;
        // Status of the last output; "error" there keeps recommendations from being requested at
        // the end.
        String lastOutputStatus = null;
        // Latest msearch query group; later click and browser_result parts of the same search fill
        // in its ids, citations and metadata.
        MSearchData mSearchData = null;

        for (ChatHistoryData.MessagesBean msg : (List<ChatHistoryData.MessagesBean>) messages) {
            if (msg == null) {
                continue;
            }

            // 1) input: 用户输入（文字、图片、文件）
            if (msg.input != null) {
                // Image urls and files of this input, used only to rebuild backupRequestParam.
                ArrayList<String> historyChatImgList = new ArrayList<>();
                ArrayList<SearchImg.PdfModel> historyChatPdfList = new ArrayList<>();

                List<ChatRightData> uiUserList = new ArrayList<>();
                // All images and files of the input, collected before the items are built so their
                // count is known. With more than one attachment, images are shown as file cards;
                // one image and one file give a count of 2, so the image shows as a file.
                List contentsForOrder = new ArrayList<>();

                lastMetaData = msg.input.meta_data;

                // A fresh list per input, so applyLastError marks only this turn's user items.
                pendingRightData = new ArrayList<>();
                loadingView.setVisibility(View.GONE);
                if (clickSpanList != null) {
                    clickSpanList.clear();
                }
                mSearchList = new ArrayList<>();

                // The latest text part seen so far in this input. An attachment listed before any
                // text gets "" as its contText, so the order of content parts matters.
                String lastUserText = "";
                if (!CollectionUtils.isEmpty(msg.input.content)) {
                    for (ChatHistoryData.Content c : msg.input.content) {
                        if (c == null) {
                            continue;
                        }
                        if ("image".equals(c.type) && !CollectionUtils.isEmpty(c.image)) {
                            contentsForOrder.addAll(c.image);
                        } else if ("file".equals(c.type) && !CollectionUtils.isEmpty(c.file)) {
                            contentsForOrder.addAll(c.file);
                        }
                    }
                    for (ChatHistoryData.Content c : msg.input.content) {
                        if (c == null) {
                            continue;
                        }
                        // Text parts are added to loadList right away, ahead of the attachments,
                        // which are added only after they are sorted.
                        if ("text".equals(c.type)) {
                            ChatRightData right = new ChatRightData();
                            right.text = c.text;
                            right.chatId = msg.id;
                            loadList.add(right);
                            pendingRightData.add(right);

                            lastUserText = c.text;
                        } else if ("image".equals(c.type) && !CollectionUtils.isEmpty(c.image)) {
                            for (ChatHistoryData.ImageModel imageModel : c.image) {
                                ChatRightData uiItem = new ChatRightData();
                                if (contentsForOrder.size() > 1) {
                                    //多图，显示文件格式
                                    SearchImg.PdfModel pdfModel = new SearchImg.PdfModel(imageModel.file_name, imageModel.file_size, imageModel.image_url);
                                    // An image found in the first output part's sensitive_img_list
                                    // shows that part's default_img as its icon instead of the
                                    // image itself.
                                    if (msg.output != null && !CollectionUtils.isEmpty(msg.output.parts) && msg.output.parts.get(0) != null) {
                                        if (msg.output.parts.get(0).getMeta_data() != null && !CollectionUtils.isEmpty(msg.output.parts.get(0).getMeta_data().getSensitive_img_list())) {
                                            if (msg.output.parts.get(0).getMeta_data().getSensitive_img_list().contains(imageModel.image_url)) {
                                                pdfModel.setFileIcon(msg.output.parts.get(0).getMeta_data().getDefault_img());
                                            } else {
                                                pdfModel.setFileIcon(imageModel.image_url);
                                            }
                                        } else {
                                            pdfModel.setFileIcon(imageModel.image_url);
                                        }
                                    } else {
                                        pdfModel.setFileIcon(imageModel.image_url);
                                    }
                                    uiItem.fileModel = pdfModel;
                                } else {
                                    //单张图
                                    uiItem.imgUrl = imageModel.image_url;
                                }

                                uiItem.chatId = msg.id;
                                uiItem.contText = lastUserText;
                                uiItem.order = imageModel.order;
                                uiUserList.add(uiItem);

                                pendingRightData.add(uiItem);

                                historyChatImgList.add(uiItem.imgUrl);
                            }
                        } else if ("file".equals(c.type) && !CollectionUtils.isEmpty(c.file)) {
                            for (ChatHistoryData.FileMode fileModel : c.file) {
                                ChatRightData uiItem = new ChatRightData();
                                SearchImg.PdfModel pdfModel = new SearchImg.PdfModel(fileModel.file_name, fileModel.file_size, fileModel.file_url);
                                uiItem.fileModel = pdfModel;
                                uiItem.chatId = msg.id;
                                uiItem.contText = lastUserText;
                                uiItem.order = fileModel.order;
                                uiUserList.add(uiItem);
                                pendingRightData.add(uiItem);

                                historyChatPdfList.add(pdfModel);
                            }
                        }
                    }
                }

                // Attachments are sorted by the server's order and then renumbered from 0, so
                // orders 5, 2 and 9 become 0, 1 and 2 in sorted sequence.
                Collections.sort(uiUserList, new Comparator<ChatRightData>() {
                    @Override
                    public int compare(ChatRightData o1, ChatRightData o2) {
                        return Integer.compare(o1.order, o2.order);
                    }
                });
                if (!CollectionUtils.isEmpty(uiUserList)) {
                    for (int i = 0; i < uiUserList.size(); i++) {
                        uiUserList.get(i).order = i;
                    }
                }
                loadList.addAll(uiUserList);

                SearchImg.Agent agent;
                // A mentioned assistant in the input's meta_data is rebuilt as an Agent, so the
                // rebuilt request mentions it again.
                if (lastMetaData != null && !TextUtils.isEmpty(lastMetaData.getMmention_assistant_id())) {
                    agent = new SearchImg.Agent(lastMetaData.getMmention_assistant_id(), lastMetaData.getMention_assistant_name(), lastMetaData.getMention_assistant_avatar());
                    agent.mention_conversation_id = lastMetaData.getMention_conversation_id();
                } else {
                    agent = null;
                }
                // Rebuilt for every input, so after the loop it holds the request for the last
                // user message. buildChatRequest also reads currentData, which loadHistory set
                // before calling this method, and updates lastQuestion.
                homeFragment.backupRequestParam = buildChatRequest(lastUserText, historyChatImgList, historyChatPdfList, agent, false, ifPlusModel);
                apiToolArguments = null;
                apiToolTitle = null;
            }

            // 2) output: 模型回复
            ChatHistoryData.OutputBean out = msg.output;
            // messageId becomes this output's message id, which the error items built below and
            // later error handling use.
            if (out != null) {
                messageId = msg.id;
                lastOutputStatus = out.status;
                // Reset per output; applyLastError may set it, and its value after the last output
                // decides whether recommendations are requested.
                isSensitive = false;

                // An errored reply offers regeneration even when no last_error follows.
                if (TextUtils.equals(lastOutputStatus, "error")) {
                    homeFragment.showRegenerateButton();
                }

                // One answer item per output, ended at once because history is complete; its data
                // list is the leftLoadList object filled below.
                ChatLeftData left = new ChatLeftData();
                if (lastMetaData != null) {
                    left.setMeta_data(lastMetaData);
                }
                ArrayList<ChatLeftData> leftLoadList = new ArrayList<>();
                left.data = leftLoadList;
                left.messageId = left.chatId = messageId;
                left.isEnd = true;

                if (!CollectionUtils.isEmpty(msg.output.parts)) {
                    for (ChatLeftData.PartsBean item : msg.output.parts) {
                        if (!CollectionUtils.isEmpty(item.getContent())) {
                            for (ChatLeftData.PartsBean.ContentBean content : item.getContent()) {
                                if (content == null) {
                                    continue;
                                }

                                // Text is split into items only when the part was not stopped by
                                // intervention. Citations are collected per part, so
                                // splitTextContent links this part's markers against this part's
                                // citations.
                                if ("text".equals(content.getType()) && !TextUtils.equals("intervene", item.getStatus())) {
                                    collectCitations(item);
                                    isToolRunning = false;

                                    boolean isMsearch = item.getMeta_data() != null && item.getMeta_data().isIf_msearch();

                                    // A multi-search answer gets its search card, holding the
                                    // citations and the query groups collected so far, placed
                                    // before the text.
                                    if (isMsearch) {
                                        hasMSearch = false;
                                        ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                                        chatAlltoolsDataNew.resultData = (ArrayList<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean>) item.getMeta_data().getCitations();

                                        chatAlltoolsDataNew.isAnimation = true;
                                        chatAlltoolsDataNew.loadingType = 1;
                                        chatAlltoolsDataNew.isShowExpandContent = false;
                                        chatAlltoolsDataNew.mSearchDatas = mSearchList;
                                        leftLoadList.add(chatAlltoolsDataNew);

                                    }

                                    splitTextContent(leftLoadList, content, messageId, msg.score);
                                } else if ("search_summary".equals(content.getType())) {
                                    // 搜索摘要不单独展示
                                } else if ("tool_calls".equals(content.getType()) && content.getTool_calls() != null
                                        && item.getMeta_data() != null && item.getMeta_data().getToolCallRecipient() != null
                                        && TextUtils.equals("function", item.getMeta_data().getToolCallRecipient().toString())) {
                                    // A function call shows nothing yet; its title and arguments
                                    // wait for the matching "tool" role part.
                                    apiToolArguments = content.getTool_calls().getArguments();
                                    apiToolTitle = content.getTool_calls().getName();
                                } else if ("tool_calls".equals(content.getType())
                                        && content.getTool_calls() != null
                                        && TextUtils.equals("browser", content.getTool_calls().getName())) {
                                    // A failed browser call adds a stopped-reading card only if a
                                    // tool card is still open.
                                    if (TextUtils.equals("error", item.getStatus())) {
                                        if (isToolRunning) {
                                            ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                                            chatAlltoolsData.tipText = "停止联网阅读：";
                                            chatAlltoolsData.loadingType = 1;
                                            leftLoadList.add(chatAlltoolsData);
                                        }
                                    } else {
                                        // The command is matched in this order: search("..."),
                                        // open_url(... "..."), click or mclick(...), and only when
                                        // none of these finds a match, a leading "msearch". For
                                        // example search("weather") makes weather the tip text and
                                        // starts a running tool.
                                        String args = content.getTool_calls().getArguments();
                                        Pattern pattern1 = Pattern.compile("search\\(\"(.*?)\"");
                                        Pattern pattern2 = Pattern.compile("open_url\\(.*?\"(.*?)\".*\\)");
                                        Pattern pattern3 = Pattern.compile("(?:click|mclick)\\(([^\\)]+)\\)");
                                        isBrowsing = false;
                                        Matcher matcher1 = pattern1.matcher(args);
                                        Matcher matcher2 = pattern2.matcher(args);
                                        Matcher matcher3 = pattern3.matcher(args);
                                        if (matcher1.find()) {
                                            isToolRunning = true;
                                            toolTipText = matcher1.group(1);
                                            // Kept to tell later whether a system_error refers to
                                            // this search.
                                            failedCommand = args;
                                        } else if (matcher2.find()) {
                                            isToolRunning = true;
                                            toolTipText = "打开网页" + matcher2.group(1);
                                            isBrowsing = true;
                                        } else if (matcher3.find()) {
                                            // A click inside a multi-search splits its argument on
                                            // ", " into ids; click(3, 5) puts ids "3" and "5" on
                                            // the latest query group.
                                            if (item.getMeta_data() != null && item.getMeta_data().isIf_msearch()) {
                                                hasMSearch = true;
                                                String argText = matcher3.group(1);
                                                String[] febItems = argText.split(", ");
                                                if (mSearchData != null) {
                                                    mSearchData.setIds(febItems);
                                                    mSearchData.setCitations(item.getMeta_data().getCitations());
                                                }
                                            } else {
                                                isToolRunning = true;
                                                failedCommand = args;
                                            }
                                        } else if (args.startsWith("msearch")) {
                                            hasMSearch = true;
                                            if (ChatTextUtils.parseSearchData(args) != null) {
                                                mSearchData = new MSearchData(ChatTextUtils.parseSearchData(args).getDescription(),
                                                        ChatTextUtils.parseSearchData(args).getQueries());
                                                mSearchList.add(mSearchData);
                                            }
                                        }
                                    }
                                } else if ("image".equals(content.getType()) && !CollectionUtils.isEmpty(content.getImage())) {
                                    // Only the first image of the part is shown, and only when it
                                    // has a url.
                                    if (content.getImage().get(0) != null && !TextUtils.isEmpty(content.getImage().get(0).image_url)) {
                                        ChatImgData frag = new ChatImgData();
                                        frag.imgUrl = content.getImage().get(0).image_url;
                                        frag.messageId = messageId;
                                        leftLoadList.add(frag);
                                    }
                                } else if ("tool".equals(item.getRole()) && !TextUtils.isEmpty(apiToolTitle) && !TextUtils.isEmpty(apiToolArguments)) {
                                    // The api card is built only while a function call's title and
                                    // arguments are held. This branch is tested before the code,
                                    // browser_result, execution_output and system_error branches,
                                    // so a "tool" role part of those types lands here.
                                    ChatApitoolsData toolData = new ChatApitoolsData();
                                    toolData.loadingType = -1;
                                    if (content.getContent() != null) {
                                        toolData.result = content.getContent().toString();
                                    }
                                    toolData.arguments = apiToolArguments;
                                    toolData.title = apiToolTitle;
                                    // A system_error content in the tool result marks the card
                                    // failed.
                                    if (TextUtils.equals("system_error", content.getType())) {
                                        toolData.isFailed = true;
                                    }
                                    leftLoadList.add(toolData);

                                } else if (TextUtils.equals("code", content.getType())) {
                                    // Code in history is complete, so the card is built in its
                                    // done state with code, result and recipient at once.
                                    ChatCodeData chatCodeData = new ChatCodeData();
                                    chatCodeData.isCodeIng = true;
                                    chatCodeData.codeStatus = "done";
                                    if (content.getContent() != null && content.getContent() != null) {
                                        chatCodeData.codeResult = content.getContent().toString();
                                    }
                                    chatCodeData.code = content.getCode();
                                    chatCodeData.recipient = item.getRecipient();
                                    chatCodeData.loadingType = -1;
                                    leftLoadList.add(chatCodeData);
                                } else if (TextUtils.equals("browser_result", content.getType())) {
                                    // Links come only from a part with a metadata list: after
                                    // open_url a single title and url entry, otherwise the
                                    // server's whole list.
                                    if (item.getMeta_data() != null && !CollectionUtils.isEmpty(item.getMeta_data().getMetadata_list())) {
                                        if (isBrowsing) {
                                            if (lastMetaData != null
                                                    && !TextUtils.isEmpty(item.getMeta_data().getTitle())
                                                    && !TextUtils.isEmpty(item.getMeta_data().getUrl())) {
                                                clickSpanList.clear();
                                                ChatLeftData.MetaDataList browsMetaList = new ChatLeftData.MetaDataList();
                                                browsMetaList.setTitle(item.getMeta_data().getTitle());
                                                browsMetaList.setUrl(item.getMeta_data().getUrl());
                                                clickSpanList.add(browsMetaList);
                                            }
                                        } else {
                                            // After this assignment clickSpanList is the server's
                                            // own list object, so clearing it later clears that
                                            // list as well.
                                            clickSpanList = item.getMeta_data().getMetadata_list();
                                        }
                                        if (item.getMeta_data().isIf_msearch()) {
                                            if (mSearchData != null) {
                                                mSearchData.setMetaDataList(item.getMeta_data().getMetadata_list());
                                            }
                                        }
                                    }
                                    // A results card is added only while a tool card is open,
                                    // which this closes. In a multi-search the tool state is
                                    // closed but no card is added.
                                    ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                                    if (isToolRunning) {
                                        isToolRunning = false;
                                        chatAlltoolsData.tipText = toolTipText;
                                        chatAlltoolsData.loadingType = -1;
                                        // Results show only when the part finished with links. The
                                        // first results list starts left.totalResultList, later
                                        // ones are appended to it with their own title hidden;
                                        // with 3 links and then 4 links, totalResultList ends with
                                        // 7 entries.
                                        if (!CollectionUtils.isEmpty(clickSpanList)
                                                && TextUtils.equals("finish", item.getStatus())) {
                                            ArrayList clickSpanList2 = new ArrayList<>();
                                            clickSpanList2.addAll(clickSpanList);
                                            chatAlltoolsData.resultList = clickSpanList2;
                                            if (CollectionUtils.isEmpty(left.totalResultList)) {
                                                left.totalResultList = new ArrayList<>(chatAlltoolsData.resultList);
                                            } else {
                                                left.totalResultList.addAll(chatAlltoolsData.resultList);
                                                chatAlltoolsData.hideTitle = true;
                                            }
                                        } else if (msg.output.last_error != null && msg.output.last_error.error_code == 10024 && !TextUtils.equals("finish", item.getStatus())) {
                                            chatAlltoolsData.isEnd = true;
                                            chatAlltoolsData.isError = true;
                                        }
                                        if (item.getMeta_data() == null || !item.getMeta_data().isIf_msearch()) {
                                            leftLoadList.add(chatAlltoolsData);
                                        }
                                    }
                                } else if (TextUtils.equals("execution_output", content.getType())) {
                                    // Output joins the code card right before it when there is
                                    // one, so a code part and its output share one card; otherwise
                                    // a standalone done card is made.
                                    Object last = null;
                                    if (leftLoadList.size() > 0) {
                                        last = leftLoadList.get(leftLoadList.size() - 1);
                                    }
                                    if (last != null && last instanceof ChatCodeData) {
                                        ChatCodeData chatCodeData = (ChatCodeData) last;
                                        if (content.getContent() != null) {
                                            chatCodeData.codeResult = content.getContent().toString();
                                        }
                                        chatCodeData.loadingType = -1;
                                    } else {
                                        ChatCodeData chatCodeData = new ChatCodeData();
                                        chatCodeData.isCodeIng = true;
                                        chatCodeData.codeStatus = "done";
                                        chatCodeData.loadingType = -1;
                                        if (content.getContent() != null) {
                                            chatCodeData.codeResult = content.getContent().toString();
                                        }
                                        leftLoadList.add(chatCodeData);
                                    }

                                } else if (TextUtils.equals("system_error", content.getType())) {

                                    // A system_error closes an open tool card. With no links
                                    // collected it adds a failed card; otherwise it changes the
                                    // last tools card, marking it failed only when the server's
                                    // failedCommand equals the stored one.
                                    ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                                    if (isToolRunning) {
                                        isToolRunning = false;
                                        if (CollectionUtils.isEmpty(clickSpanList)) {
                                            chatAlltoolsData.tipText = toolTipText;
                                            chatAlltoolsData.isFailed = true;
                                            chatAlltoolsData.loadingType = 1;
                                            leftLoadList.add(chatAlltoolsData);
                                        } else if (!CollectionUtils.isEmpty(clickSpanList)) {
                                            String lastFailedCommand = item.getMeta_data().failedCommand;
                                            Object last = leftLoadList.get(leftLoadList.size() - 1);
                                            if (last != null && last instanceof ChatAlltoolsData) {
                                                ChatAlltoolsData chatAlltoolsData1 = (ChatAlltoolsData) last;
                                                if (TextUtils.equals(lastFailedCommand, failedCommand)) {
                                                    chatAlltoolsData1.isFailed = true;
                                                } else {
                                                    chatAlltoolsData1.isFailed = false;
                                                }
                                                chatAlltoolsData1.loadingType = -1;
                                            }
                                        }
                                    }
                                } else if (content.getTool_calls() != null
                                        && TextUtils.equals("cogview", content.getTool_calls().getName())
                                        && TextUtils.equals("error", item.getStatus())) {
                                    // A failed image generation shows an empty error text, marked
                                    // sensitive when the error's intervene_type is
                                    // input_sensitive.
                                    left.isError = true;
                                    ChatTextData text = new ChatTextData();
                                    text.text = "";
                                    text.messageId = messageId;
                                    text.isError = true;
                                    text.isSensitive = TextUtils.equals(item.getError().intervene_type, "input_sensitive");
                                    leftLoadList.add(text);
                                }
                            }
                        } else if (hasMSearch) {
                            // A part with no content while a multi-search is open closes it as a
                            // failed search card holding the collected query groups.
                            hasMSearch = false;
                            ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                            chatAlltoolsDataNew.isAnimation = true;
                            chatAlltoolsDataNew.loadingType = 1;
                            chatAlltoolsDataNew.isShowExpandContent = true;
                            chatAlltoolsDataNew.isError = true;
                            chatAlltoolsDataNew.mSearchDatas = mSearchList;
                            leftLoadList.add(chatAlltoolsDataNew);
                        }
                    }
                }

                // Error and intervene outputs get their last_error text; loadList is passed so the
                // item before this answer can be flagged.
                if (TextUtils.equals("error", msg.output.status) || TextUtils.equals("intervene", msg.output.status)) {
                    applyLastError(msg.output.last_error, leftLoadList, loadList, left);
                }

                // left.data is leftLoadList itself, so everything added above, including
                // applyLastError's items, is already inside the answer.
                loadList.add(left);
            }
        }

        // The VIP item is shown when ifPlusModel is set, plusModelAvailable is false and the plus
        // model status is not 2; showing it also turns off AppConfig's showVipPrompt.
        boolean showVipPrompt = (!plusModelAvailable && AppConfig.getConfig().getPlusModelStatus() != 2 && ifPlusModel);
        if (showVipPrompt) {
            loadList.add(new ChatOpenVipData());
            AppConfig.getConfig().showVipPrompt = false;
        }

        // The list is replaced wholesale and then refreshed by a posted full notify, not diffed.
        adapter.setItems(loadList);
        refreshAdapter();
        scrollToBottom();
        // Recommendations are requested only when the last output did not fail, nothing was
        // sensitive and no VIP item was added.
        if (!TextUtils.equals(lastOutputStatus, "error") && !isSensitive && !showVipPrompt) {
            requestRecommend(conversationId);
        }
    }

    /**
     * Turns a replayed output's last_error into error or sensitive flags plus a closing text
     * sub-item. rightLoadList is the whole history list built so far, and left is not in it yet,
     * so its last entry is the item before this answer.
     */
    public final void applyLastError(ChatHistoryData.LastError lastError, ArrayList leftLoadList,
                                     List rightLoadList, ChatLeftData left) {
        if (lastError == null) {
            return;
        }

        if (left != null) {
            // Either sensitive type marks the answer sensitive; any other error marks it as a
            // plain error.
            boolean sensitive = TextUtils.equals(lastError.intervene_type, "input_sensitive") || TextUtils.equals(lastError.intervene_type, "output_sensitive");
            isSensitive = sensitive;
            left.isSensitive = sensitive;
            left.isError = !sensitive;

            // Every user item of the turn is marked as errored and takes the sensitive flag.
            if (!CollectionUtils.isEmpty(pendingRightData)) {
                for (Object d : pendingRightData) {
                    ChatRightData right = (ChatRightData) d;
                    right.isSensitive = isSensitive;
                    right.isError = true;
                }

            }
        }

        if (rightLoadList.size() >= 1) {
            Object last = rightLoadList.get(rightLoadList.size() - 1);

            // A sensitive answer drops all its sub-items, so only the intervene text remains.
            if (isSensitive) {
                leftLoadList.clear();
            }

            // The item before the answer is flagged as an error only when the reply was not
            // sensitive.
            if (last instanceof ChatRightData) {
                ((ChatRightData) last).isError = !isSensitive;
            }

            ChatData error = new ChatTextData();
            error.messageId = messageId;
            error.isError = !isSensitive;
            // The server's intervene_text is shown when present, otherwise a fixed termination
            // notice.
            error.text = !TextUtils.isEmpty(lastError.intervene_text) ? lastError.intervene_text : "\n\n^本次回答已被终止~";

            leftLoadList.add(error);
        }

        // Sensitive replies do not offer regeneration.
        if (!isSensitive) {
            homeFragment.showRegenerateButton();
        }
    }

    // 根据文本分段，分别按代码块或表格结构生成文本/代码项
    public final void splitTextContent(ArrayList loadList, ChatLeftData.PartsBean.ContentBean contentBean, String messageId, ChatHistoryData.Score score) {
        // Java's split drops trailing empty strings, so text whose only fence is at its very end
        // still yields one element and takes the no-fence path.
        if (contentBean.getTextX().split("```").length == 1) {
            // With inline markdown images, a segment that starts with "![" and holds a url becomes
            // an image item; every other segment becomes a linked text item.
            if (ChatTextUtils.containsMarkdownImage(contentBean.getTextX())) {
                String[] segments = ChatTextUtils.splitImageMarkdown(contentBean.getTextX());
                if (segments.length > 0) {
                    for (String segment : segments) {
                        if (TextUtils.isEmpty(ChatTextUtils.extractFirstUrl(segment)) || !segment.startsWith("![")) {
                            ChatData data = new ChatTextData();
                            data.text = ChatTextUtils.replaceCitationsWithLinks(segment, clickSpanList);
                            data.clickSpan = clickSpanList;
                            data.messageId = messageId;
                            data.chatId = messageId;
                            data.isEnd = true;
                            if (score != null) {
                                data.score = score.status;
                            }
                            loadList.add(data);
                        } else {
                            ChatImgData chatImgData = new ChatImgData();
                            chatImgData.imgUrl = ChatTextUtils.extractFirstUrl(segment);
                            chatImgData.isTextImg = true;
                            chatImgData.isHidePoster = true;
                            loadList.add(chatImgData);
                        }
                    }
                }
            } else {
                // splitTables returns text and tables alternately, starting with text, so even
                // indexes are prose and odd ones tables.
                String[] value = ChatTextUtils.splitTables(contentBean.getTextX());
                if (value.length > 1) {
                    for (int j = 0; j < value.length; j++) {
                        if (j % 2 == 0) {
                            System.out.println("文本部分:\n" + value[j]);
                            ChatData textData = new ChatTextData();
                            textData.text = ChatTextUtils.replaceCitationsWithLinks(value[j], clickSpanList);
                            textData.clickSpan = clickSpanList;
                            textData.messageId = messageId;
                            textData.chatId = messageId;
                            textData.isEnd = true;
                            if (score != null) {
                                textData.score = score.status;
                            }
                            loadList.add(textData);
                        } else {
                            System.out.println("表格:\n" + value[j]);
                            ChatTextData tableData = new ChatTextData();
                            tableData.text = ChatTextUtils.replaceCitationsWithLinks(value[j], clickSpanList);
                            tableData.clickSpan = clickSpanList;
                            tableData.isTableBlockStart = true;
                            tableData.messageId = messageId;
                            tableData.chatId = messageId;
                            tableData.isEnd = true;
                            loadList.add(tableData);
                        }
                    }
                } else {
                    // Text without a detected table is still marked as a table start when it
                    // begins with "|" and spans more than one line.
                    boolean isTableStart = contentBean.getTextX().startsWith("|") && contentBean.getTextX().contains("\n");
                    ChatTextData textData = new ChatTextData();
                    textData.text = ChatTextUtils.replaceCitationsWithLinks(contentBean.getTextX(), clickSpanList);
                    textData.clickSpan = clickSpanList;
                    textData.messageId = messageId;
                    textData.isTableBlockStart = isTableStart;
                    textData.chatId = messageId;
                    textData.isEnd = true;
                    if (score != null) {
                        textData.score = score.status;
                    }
                    loadList.add(textData);
                }
            }
        } else {
            // Fences alternate text and code: "a```b```c" splits into a, b and c, and b becomes
            // the code item.
            String[] blocks = contentBean.getTextX().split("```");
            for (int i = 0; i < blocks.length; i++) {
                if (i % 2 == 0) {
                    System.out.println("文本部分:\n" + blocks[i]);
                    ChatData textData = new ChatTextData();
                    textData.text = ChatTextUtils.replaceCitationsWithLinks(blocks[i], clickSpanList);
                    textData.clickSpan = clickSpanList;
                    textData.messageId = messageId;
                    textData.chatId = messageId;
                    textData.isEnd = true;
                    if (score != null) {
                        textData.score = score.status;
                    }
                    loadList.add(textData);
                } else {
                    System.out.println("代码块:\n" + blocks[i]);
                    ChatTextData codeData = new ChatTextData();
                    codeData.text = ChatTextUtils.replaceCitationsWithLinks(blocks[i], clickSpanList);
                    codeData.clickSpan = clickSpanList;
                    codeData.isCodeBlockStart = true;
                    codeData.messageId = messageId;
                    codeData.chatId = messageId;
                    codeData.isEnd = true;
                    if (score != null) {
                        codeData.score = score.status;
                    }
                    loadList.add(codeData);
                }
            }
        }
    }

    /**
     * Starts one answer. resetState must run before startStreamA, because it creates the new
     * streamSubjectA that startStreamA subscribes to.
     */
    public void startStream(ChatRequestParam param) {
        // 13 ms is the typing pace per step; a continuation or a one-shot answer lowers it to 1
        // and finishStream sets it back.
        AppConfig.streamDelay = 13;
        // Any exception here is swallowed, leaving no error item.
        try {
            resetState();
            startStreamA();
            // Offline, no request is made and the error state is shown right away.
            if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                showStreamErrorState();
            } else {
                startStreamRequest(param);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * True when Gson parses the whole string without a syntax error; callers still build a
     * JSONObject from the same line.
     */
    public static boolean isJson(String response) {
        boolean isJson = false;
        try {
            JsonParser.parseString(response);
            isJson = true;
        } catch (JsonSyntaxException e) {
            isJson = false;
        }
        return isJson;
    }

    /**
     * Ends both streams without completing them, so their doOnComplete handlers do not run; the
     * idle flags are set here instead and the regenerate button shown.
     */
    public final void stopStreamSubscriptions() {
        if (disposableA != null && !disposableA.isDisposed()) {
            disposableA.dispose();
        }
        if (disposableB != null && !disposableB.isDisposed()) {
            disposableB.dispose();
        }


        isStreamAIdle = true;
        isStreamBIdle = true;

        homeFragment.showRegenerateButton();
    }

    /**
     * Stream A's filter. The result depends only on isSending, so once a text part has finished,
     * every later snapshot is dropped whatever it holds.
     */
    private boolean isNotSending(ChatLeftData data) {
        return !isSending.get();
    }

    /**
     * Re-emits one snapshot after two delays of streamDelay, one on the item and one on the group.
     * At the default 13 ms each snapshot reaches the main thread about 26 ms after the previous
     * one, because concatMap in startStreamA waits for each to finish.
     */
    public static ObservableSource delayedDataStream(ChatLeftData item) {
        List<Flowable> jobs = new ArrayList<>();
        List<Flowable> groupJobs = new ArrayList<>();
        groupJobs.add(Flowable.just(item)
                .delay(AppConfig.streamDelay, TimeUnit.MILLISECONDS));

        Flowable groupFlow = Flowable.concat((Iterable) groupJobs).delay(AppConfig.streamDelay, TimeUnit.MILLISECONDS);
        jobs.add(groupFlow);

        return Flowable.concat((Iterable) jobs).toObservable();
    }

    // 按每 2 个字符分组，逐字延时发出，构建打字机效果的字符流
    public static ObservableSource buildTypingStream(String text) {
        List<Flowable> jobs = new ArrayList<>();

        int chunkSize = 2;

        // Each character is delayed by streamDelay in turn and each two-character group once more,
        // completion included. At 13 ms a pair takes about 39 ms and "abcde" about 104 ms. The
        // delay is read when this method builds the stream, and empty text gives no items.
        for (int i = 0; i < text.length(); i += chunkSize) {
            String chunk = text.substring(i,
                    Math.min(text.length(), i + 2));

            List<Flowable> groupJobs = new ArrayList<>();

            for (char chunkChat : chunk.toCharArray()) {
                groupJobs.add(Flowable.just(String.valueOf(chunkChat))
                        .delay(AppConfig.streamDelay, TimeUnit.MILLISECONDS));
            }

            Flowable groupFlow = Flowable.concat((Iterable) groupJobs).delay(AppConfig.streamDelay, TimeUnit.MILLISECONDS);
            jobs.add(groupFlow);
        }

        return Flowable.concat((Iterable) jobs).toObservable();
    }

    /**
     * True for items that are neither loading, recommendation nor VIP items; used as the filter in
     * countExcludingLoadingAndRecommend.
     */
    public static boolean isLoadingItem(Object item) {
        return !(item instanceof ChatLoadingData)
                && !(item instanceof ChatRecommendTextData)
                && !(item instanceof ChatOpenVipData);
    }

    /**
     * A null or "" id never matches, so an empty messageId always reads as absent. Every item is
     * cast to ChatData, so the list must hold only ChatData.
     */
    public boolean containsMessageId(List items, String messageId) {
        // Streams need API level 24; older devices use the loop with the same rule.
        if (Build.VERSION.SDK_INT >= 24) {
            return items.stream()
                    .anyMatch(item -> {
                        ChatData data = (ChatData) item;
                        return data.messageId != null &&
                                !data.messageId.equals("") &&
                                data.messageId.equals(messageId);
                    });
        } else {
            return containsMessageIdLoop(items, messageId);
        }
    }

    public boolean containsMessageIdLoop(List items, String messageId) {
        Iterator iterator = items.iterator(); // 获取迭代器
        while (iterator.hasNext()) { // 遍历列表中的每个元素
            ChatData item = (ChatData) iterator.next();
            if (item.messageId != null &&
                    !item.messageId.equals("") &&
                    item.messageId.equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    // 入队右侧用户问题数据，包括文本、图片和文件附件
    public void appendRightData(String text, String imgUrl, List<SearchImg.PdfModel> fileList) {
        pendingRightData = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            ChatData t = new ChatRightData();
            t.text = text;
            pendingRightData.add(t);
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            ChatRightData img = new ChatRightData();
            img.imgUrl = imgUrl;
            img.contText = text;
            pendingRightData.add(img);
        }

        if (fileList != null && !fileList.isEmpty()) {
            for (SearchImg.PdfModel f : fileList) {
                ChatRightData fileItem = new ChatRightData();
                fileItem.fileModel = f;
                fileItem.contText = text;
                pendingRightData.add(fileItem);
            }
        }

        List<ChatData> original = adapter.getItems();

        // A missing list is replaced, an empty list is copied and extended, and a one-item list is
        // extended in place; each of these ends with a full refresh.
        if (original == null) {
            adapter.setItems(new ArrayList<>(pendingRightData));
            refreshAdapter();
        } else if (CollectionUtils.isEmpty(adapter.getItems())) {
            List<ChatData> newItems3 = new ArrayList<>(original);
            newItems3.addAll(pendingRightData);
            adapter.setItems(newItems3);
            refreshAdapter();
        } else {
            int lastIndex = adapter.getItemCount() - 1;
            if (lastIndex == 0) {
                adapter.getItems().addAll(pendingRightData);
                refreshAdapter();
            } else {
                List<ChatData> oldItems2 = adapter.getItems();
                ChatData last2 = oldItems2.get(lastIndex);

                List<ChatData> newItems1 = new ArrayList<>(oldItems2);
                newItems1.addAll(pendingRightData);

                // When the last item is an error, the list is swapped and fully refreshed instead
                // of diffed.
                if (last2.isError) {
                    adapter.setItems(newItems1);
                    adapter.notifyDataSetChanged();
                } else {
                    dispatchDiff(newItems1, oldItems2);
                }

            }
        }

        scrollToBottom();
    }

    /**
     * Appends a loading item by diff; isRecommend records whether it waits for recommendations.
     */
    public void appendLoadingItem(boolean isRecommend) {
        ChatLoadingData loading = new ChatLoadingData();
        loading.isRecommend = isRecommend;

        List<ChatData> oldItems = adapter.getItems();
        List<ChatData> newItems1 = new ArrayList<>(oldItems);
        newItems1.add(loading);

        dispatchDiff(newItems1, oldItems);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int currentBottom = layoutManager.findLastVisibleItemPosition();
        int total = adapter.getItemCount();
        // Follows the end only with stackFromEnd and the last visible position within two of the
        // new size; with 10 items, position 8 or 9 must be visible.
        boolean reversedAtBottom = layoutManager.getStackFromEnd() && (currentBottom >= total - 2);
        if (reversedAtBottom) {
            scrollToBottom();
        }
    }

    // 请求推荐问题，先显示加载项，结果返回后替换为推荐项
    public final void requestRecommend(String id) {
        // A previous request is cancelled and its suggestions dropped before a new one starts.
        if (recommendCall != null) {
            recommendCall.cancel();
            recommendItems.clear();
        }

        // Nothing is requested, and no loading item added, for an empty list.
        if (adapter.getItemCount() > 0) {
            appendLoadingItem(true);
            recommendCall = AMServer.getChatRecommend(id, new AMRetrofitCallback() {
                @Override
                public void success(Object data) {
                    handleRecommend((ChatRecommedTip) data);
                }

                @Override
                public void failed(int code, String message) {
                    // On failure the trailing loading item is removed, unless an answer is
                    // streaming or the last item is something else.
                    if (!isStreaming && adapter.getItemCount() > 0) {
                        int index = adapter.getItemCount() - 1;
                        Object lastItem = adapter.getItems().get(index);
                        List<ChatData> tempLoadList = new ArrayList<>(adapter.getItems());
                        List<ChatData> oldItems = adapter.getItems();
                        if (lastItem != null && lastItem instanceof ChatLoadingData) {
                            tempLoadList.remove(index);
                            dispatchDiff(tempLoadList, oldItems);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces a trailing loading item with an error answer. If an answer has already started,
     * only the user items, the regenerate button and the idle flags change.
     */
    public final void showErrorTip(String errorText) {
        if (adapter.getItemCount() <= 0) {
            return;
        }
        int index = adapter.getItemCount() - 1;
        Object lastItem = adapter.getItems().get(index);

        if (!CollectionUtils.isEmpty(pendingRightData)) {
            for (Object pd : pendingRightData) {
                ChatRightData prd = (ChatRightData) pd;
                prd.isError = true;
            }
        }

        if (lastItem instanceof ChatLoadingData) {
            // An empty messageId makes appendText open a new answer item for the error text, since
            // containsMessageId never matches "".
            messageId = "";
            ChatTextData text = new ChatTextData();
            text.messageId = messageId;
            text.isError = true;
            // An empty errorText falls back to a fixed busy notice.
            text.text = TextUtils.isEmpty(errorText) ? "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~" : errorText;
            text.isEnd = true;
            appendText(text, false);
        }

        homeFragment.showRegenerateButton();

        isStreamAIdle = true;
        isStreamBIdle = true;
    }

    // 移除加载项并把推荐问题追加到列表末尾
    private void handleRecommend(ChatRecommedTip tip) {
        int loadingIndex = adapter.getItemCount() - 1;
        List<ChatData> tempLoadList = new ArrayList<>(adapter.getItems());
        List<ChatData> oldItems = adapter.getItems();
        int count = tempLoadList.size();

        // The trailing loading item is removed unless recommendations were cancelled; the bounds
        // check covers a list that changed while the request ran.
        if (loadingIndex >= 0 && !recommendCanceled && loadingIndex < count) {
            Object lastItem = tempLoadList.get(loadingIndex);
            if (lastItem instanceof ChatLoadingData) {
                tempLoadList.remove(loadingIndex);
            }
        }

        // Empty replies, or replies that arrive while an answer streams, only remove the loading
        // item.
        if (tip == null || CollectionUtils.isEmpty(tip.getList()) || isStreaming) {
            dispatchDiff(tempLoadList, oldItems);
            return;
        }

        // Bottom padding drops to 0 dp while suggestions show; resetState sets it back to 36 dp.
        homeFragment.setBottomPadding(ScreenUtils.dp2px(AppContext.getInstance().getContext(), 0.0F));
        for (String tipText : tip.getList()) {
            ChatRecommendTextData data = new ChatRecommendTextData();
            data.text = tipText;
            recommendItems.add(data);
        }
        if (!recommendCanceled) {
            tempLoadList.addAll(recommendItems);
            dispatchDiff(tempLoadList, oldItems);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastCompletelyVisibleItemPosition2 = manager.findLastVisibleItemPosition();
            // maxPosition is the first suggestion's index: with 12 items of which 3 are
            // suggestions, the list follows the end only when position 9 is the last visible one.
            int maxPosition = adapter.getItemCount() - recommendItems.size();
            boolean reversedAtBottom = manager.getStackFromEnd() && (lastCompletelyVisibleItemPosition2 == maxPosition);
            if (reversedAtBottom) {
                scrollToBottom();
            }
        }

        // Reports how many suggestions were shown, with fixed ct, pdt and asid values.
        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "chat_recommend_pop");
        params.put("ctnm", "" + tip.getList().size());
        params.put("pdt", "xiaozhi");
        params.put("asid", "65940acff94777010aa6b796");
        Analytics.getInstance().trackPageView("chat_recommend_pop", params);
    }


    /**
     * Returns the live recommendItems list, not a copy, when it has entries; otherwise a new list
     * of the suggestion items found in the adapter.
     */
    public ArrayList getRecommendItems() {
        ArrayList res = new ArrayList<>();
        if (!CollectionUtils.isEmpty(recommendItems)) {
            return recommendItems;
        }

        if (adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
            for (Object obj : adapter.getItems()) {
                if (obj instanceof ChatRecommendTextData) {
                    res.add((ChatRecommendTextData) obj);
                }
            }
        }

        return res;
    }

    /**
     * Clears per-answer state before a request. Both idle flags become false, so isStreamIdle
     * stays false until stream A finishes and, if any text started, stream B too.
     */
    public void resetState() {
        isCodeBlockOpen = false;
        isTableBlockOpen = false;
        hasError = false;
        isStreamAIdle = false;
        isStreamBIdle = false;
        isRetried = false;
        textBuffer = new StringBuilder();
        backtickBuffer = new StringBuilder();
        bracketBuffer = new StringBuilder();
        // A new replay subject per request; stream B's subject stays null until the first text
        // part arrives.
        streamSubjectA = ReplaySubject.create();
        streamSubjectB = null;
        if (clickSpanList != null) {
            clickSpanList.clear();
        }
        chatId = "";
        isSending.set(false);
        isSensitive = false;
        isToolRunning = false;
        scrollState = 0;
        pendingText = "";
        isStreaming = false;
        lastText = "";
        currentData = null;
        isStopped = false;
        errorMessage = "";
        pendingToolFlag = false;
        recommendItems.clear();
        pendingToolPart = null;
        isBrowsing = false;
        isResponsePending = false;
        hasMSearch = false;

        stopSubject = PublishSubject.create();

        if (disposablesA != null) {
            disposablesA.clear();
        }
        if (disposablesB != null) {
            disposablesB.clear();
        }

        bracketCount.set(0);
        consecutiveBackticks.set(0);
        newlineCount.set(0);
        // Clears the fragment flags that getLocationObject reads.
        homeFragment.hasLocationPermission = false;
        homeFragment.isInputFocused = false;
        homeFragment.isCameraMode = false;
        logicId = "";
        // Bottom padding returns to 36 dp; handleRecommend lowers it to 0.
        homeFragment.setBottomPadding(ScreenUtils.dp2px(AppContext.getInstance().getContext(), 36.0F));
    }

    public RecyclerView getChatList() {
        return recyclerView;
    }

    public void setTtsPlayer(TtsManager ttsPlayer) {
        this.ttsPlayer = ttsPlayer;
    }

    public TtsManager getTtsPlayer() {
        return ttsPlayer;
    }

    /**
     * Builds the request for one question. With no currentData, the page's assistant (the main
     * assistant on a page without one) and an empty conversation id are used. lastQuestion is set
     * when the question is non-empty. An empty question or empty list leaves out its content
     * entry, and all images go into one "image" entry.
     */
    public ChatRequestParam buildChatRequest(String question, ArrayList<String> imgList, ArrayList<SearchImg.PdfModel> fileList, SearchImg.Agent agent, boolean ifTextToImg, boolean ifPlusModel) {
        ChatRequestParam param = new ChatRequestParam();
        String pageAssistantId = homeFragment.getAssistantId();
        param.setAssistant_id(currentData != null ? currentData.getAssistant_id()
                : TextUtils.isEmpty(pageAssistantId) ? "65940acff94777010aa6b796" : pageAssistantId);
        param.setConversation_id(currentData == null ? "" : currentData.getConversation_id());

        ChatRequestParam.MetaDataBean metaData = new ChatRequestParam.MetaDataBean();
        param.setMeta_data(metaData);
        metaData.setTm("android");
        metaData.setPdt("xiaozhi");
        metaData.setPds("index_glm4");
        metaData.setPlatform("android");

        // Location status and coordinates from getLocationObject go with every request.
        metaData.setLocation(getLocationObject());
        if (ifTextToImg) {
            metaData.setQuestion_type("voice_chat");
        }

        if (agent != null) {
            metaData.setMention_assistant_id(agent.id);
            metaData.setMention_assistant_avatar(agent.avatar);
            metaData.setMention_assistant_name(agent.name);
            // A mention_conversation_id is sent only when currentData already has one, and the
            // agent's own id wins when it is set.
            if (currentData != null && currentData.getMeta_data() != null && !TextUtils.isEmpty(currentData.getMeta_data().getMention_conversation_id())) {
                metaData.setMention_conversation_id(!TextUtils.isEmpty(agent.mention_conversation_id) ? agent.mention_conversation_id : currentData.getMeta_data().getMention_conversation_id());
            }
        } else if (AppConfig.getConfig().isPlusModelEnabled()) {
            // The plus model flag is sent only when no agent is mentioned and the plus model
            // feature is on.
            metaData.setIf_plus_model(ifPlusModel);
        }

        ChatRequestParam.MessagesBean messagesBean = new ChatRequestParam.MessagesBean();
        ArrayList<ChatRequestParam.MessagesBean> messagesList = new ArrayList<>();
        messagesList.add(messagesBean);
        param.setMessages(messagesList);
        messagesBean.setRole("user");

        List<ChatRequestParam.MessagesBean.ContentBean> contentList = new ArrayList<>();

        if (!TextUtils.isEmpty(question)) {
            lastQuestion = question;
            ChatRequestParam.MessagesBean.ContentBean contentBean = new ChatRequestParam.MessagesBean.ContentBean();
            contentBean.setType("text");
            contentBean.setText(question);
            contentList.add(contentBean);
        }

        if (!CollectionUtils.isEmpty(imgList)) {
            ChatRequestParam.MessagesBean.ContentBean contentBean = new ChatRequestParam.MessagesBean.ContentBean();
            contentBean.setType("image");
            ArrayList<ChatRequestParam.MessagesBean.ImageFile> imageList = new ArrayList<>();
            for (String url : imgList) {
                ChatRequestParam.MessagesBean.ImageFile image = new ChatRequestParam.MessagesBean.ImageFile();
                image.setImage_url(url);
                imageList.add(image);
            }
            contentBean.setImage(imageList);
            contentList.add(contentBean);
        }

        if (!CollectionUtils.isEmpty(fileList)) {
            ChatRequestParam.MessagesBean.ContentBean contentBean = new ChatRequestParam.MessagesBean.ContentBean();
            contentBean.setType("file");
            ArrayList<ChatRequestParam.MessagesBean.File> fileArrayList = new ArrayList<>();
            for (SearchImg.PdfModel model : fileList) {
                ChatRequestParam.MessagesBean.File file = new ChatRequestParam.MessagesBean.File();
                file.setFile_name(model.getFileName());
                file.setFile_size(model.getFileSize());
                file.setFile_url(model.getFileUrl());
                fileArrayList.add(file);
            }
            contentBean.setFile(fileArrayList);
            contentList.add(contentBean);
        }

        messagesBean.setContent(contentList);
        return param;
    }

    /**
     * Builds the location block: user_location_status follows the rules below, and coordinates are
     * sent only when both are known.
     */
    public final ChatRequestParam.LocationObject getLocationObject() {
        ChatRequestParam.LocationObject locationObject = new ChatRequestParam.LocationObject();

        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // With location on but not both permissions granted: at level 3 or less the fragment's
        // permission flag and input focus give 2, permission alone gives 1, no permission gives 0;
        // a higher level gives 1. Otherwise input focus gives 2 and no focus 0.
        if (AppConfig.getConfig().isLocationEnabled() && !EasyPermissions.hasPermissions(homeFragment.getActivity(), permissions)) {
            if (AppConfig.getConfig().getLocationLevel() <= 3) {
                if (homeFragment.hasLocationPermission) {
                    if (homeFragment.isInputFocused) {
                        locationObject.setUser_location_status(2);
                    } else {
                        locationObject.setUser_location_status(1);
                    }
                } else {
                    locationObject.setUser_location_status(0);
                }
            } else {
                locationObject.setUser_location_status(1);
            }
        } else {
            if (homeFragment.isInputFocused) {
                locationObject.setUser_location_status(2);
            } else {
                locationObject.setUser_location_status(0);
            }
        }

        // -1.0 in either coordinate means unknown; then is_set_location is false and no
        // coordinates are sent.
        if (AppConfig.getConfig().latitude != -1.0 && AppConfig.getConfig().longitude != -1.0) {
            locationObject.setLatitude(AppConfig.getConfig().latitude);
            locationObject.setLongitude(AppConfig.getConfig().longitude);
            locationObject.setIs_set_location(true);
        } else {
            locationObject.setIs_set_location(false);
        }

        return locationObject;
    }

    // 发起流式 HTTP 请求并逐行解析 SSE 数据流，交给数据流 A 处理
    public final void startStreamRequest(ChatRequestParam param) {
        requestStartTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "stream_answer_start");
        params.put("ctid", chatId);
        params.put("pds", "index_glm4");
        Analytics.getInstance().trackPageView("detail", params);
        // isStreaming stays true until onResponse's finally block, which keeps recommendation
        // replies out of the list meanwhile.
        isStreaming = true;
        param.setIs_cache(1);
        RequestBody requestBody = RequestBody.create(JsonUtils.toJson(param), MediaType.get("application/json"));
        httpClient = HttpClientManager.getClient();
        // The request asks for an event stream and carries the user's token as a bearer header.
        Request request = new Request.Builder()
                .url(AppConfig.getConfig().apiHost + "backend-api/assistant/stream")
                .header("Accept", "text/event-stream; charset=utf-8")
                .addHeader("authorization", "Bearer " + AppConfig.getConfig().getToken(AppContext.getInstance().getContext()))
                .post(requestBody)
                .build();

        streamCall = httpClient.newCall(request);
        // Callbacks run on OkHttp's thread. UI changes are posted through MainThreadRunner, while
        // snapshots go straight into streamSubjectA from this thread.
        streamCall.enqueue(new okhttp3.Callback() {
            // A failure before any response ends both streams and shows the stop error with the
            // exception's message, or its toString text when there is none, unless login is
            // required or the user stopped.
            private void handleFailure(IOException e) {
                if (!homeFragment.isLoginRequired) {
                    if (!isStopped) {
                        stopStreamSubscriptions();
                        showStopError(TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
                    }
                }
            }


            // Runs when the model's location command failed; the fragment asks for permission.
            private void locateUser() {
                Logger2.info("ChatDataUtil", "onResponse: 获取定位信息");
                homeFragment.requestLocationPermission();
            }

            private void retrySend() {
                homeFragment.sendPendingQuery();
            }

            // Reports the retry and resends the pending query on the main thread after a token
            // refresh.
            private void handleRetry(int status) {
                HashMap<String, String> params = new HashMap<>();
                params.put("ct", "stream_retry");
                params.put("extra", "" + status);
                Analytics.getInstance().trackPageView("detail", params);
                new MainThreadRunner(() -> {
                    retrySend();
                }).post();
            }

            private void notifyStop() {
                stopListener.onStop();
            }

            // After a dropped connection: online with an answer still running, the answer is
            // resumed through continue_stream; otherwise it is marked failed and stopped as if the
            // user stopped it.
            private void stopAndRestart() {
                boolean isA = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext()) && !isStreamIdle();
                if (isA) {
                    sendStopRequest();
                } else {
                    hasError = true;
                    Logger2.info("ChatDataUtil", "stopPreChat: 异常停止停止上一次对话");
                    stopStreaming();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger2.info("ChatDataUtil", "onResponse: " + e.getMessage());
                new MainThreadRunner(() -> {
                    handleFailure(e);
                }).post();
            }

            // Reads the body line by line until it ends or the call is cancelled; a cancel
            // surfaces as an exception in the catch block below.
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                BufferedReader br = null;
                try {
                    InputStream in = response.body().byteStream();
                    br = new BufferedReader(new InputStreamReader(in));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Only "data: " lines carry snapshots, and substring(6) drops that
                        // six-character prefix. Each parse replaces currentData, so it holds the
                        // latest snapshot.
                        if (line.startsWith("data: ")) {
                            String ret = line.substring(6);
                            Gson gson = new Gson();

                            currentData = gson.fromJson(ret, new TypeToken<ChatLeftData>() {
                            }.getType());

                            // A snapshot with an id moves messageId to it, and answer items are
                            // then matched by this id.
                            if (currentData != null && !TextUtils.isEmpty(currentData.getId())) {
                                messageId = currentData.getId();
                                if (currentData.getMeta_data() != null) {
                                    if (currentData.getMeta_data().getTotal_time() > 0.0F) {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("ct", "stream_search_respond_to_end_time");
                                        params.put("ctid", chatId);
                                        params.put("ctnm", "" + currentData.getMeta_data().getTotal_time());
                                        params.put("pds", "index_glm4");
                                        Analytics.getInstance().trackPageView("detail", params);
                                    }
                                }

                                // With a Boolean plus_model_available, needVipPrompt is false at
                                // plus status 2 with the model available, else the inverse of
                                // availability, so unavailable at status 1 gives true. Without
                                // that Boolean, status 2 or if_plus_model false give false, and
                                // any other case keeps the earlier value.
                                Object object = currentData.getMeta_data() != null ? currentData.getMeta_data().getPlus_model_available() : null;
                                if (object != null && object instanceof Boolean) {
                                    if (AppConfig.getConfig().getPlusModelStatus() == 2 && (Boolean) object) {
                                        needVipPrompt = false;
                                    } else {
                                        needVipPrompt = !(Boolean) object;
                                    }
                                } else {
                                    if (AppConfig.getConfig().getPlusModelStatus() == 2) {
                                        needVipPrompt = false;
                                    } else if (currentData.getMeta_data() != null && !currentData.getMeta_data().isIf_plus_model()) {
                                        needVipPrompt = false;
                                    }
                                }

                                // The first snapshot with an id fixes chatId, stamps it on the
                                // question's user items and reports the time to first response.
                                if (TextUtils.isEmpty(chatId)) {
                                    chatId = currentData.getId();
                                    if (!CollectionUtils.isEmpty(pendingRightData)) {
                                        Iterator iterator = pendingRightData.iterator();
                                        while (iterator.hasNext()) {
                                            ((ChatRightData) iterator.next()).chatId = chatId;
                                        }
                                    }


                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ct", "stream_search_respond_time");
                                    params.put("ctid", chatId);
                                    params.put("pds", "index_glm4");
                                    params.put("ctnm", String.valueOf(System.currentTimeMillis() - requestStartTime));
                                    Analytics.getInstance().trackPageView("detail", params);

                                }
                            }

                            // intervene snapshots go to stream A for display. error snapshots only
                            // set errorMessage and are logged, so the message shows when stream A
                            // ends.
                            if (currentData != null && "intervene".equals(currentData.getStatus())) {
                                streamSubjectA.onNext(currentData);
                            } else if (currentData != null && "error".equals(currentData.getStatus())) {
                                errorMessage = "^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
                                logStreamErrorDetail(currentData);
                            } else if (currentData != null && !CollectionUtils.isEmpty(currentData.getParts())
                                    && currentData.getParts().get(0) != null
                                    && !CollectionUtils.isEmpty(currentData.getParts().get(0).getContent())) {

                                // Only the first part and its first content are inspected; logicId
                                // is kept for a possible continuation.
                                logicId = currentData.getParts().get(0).getLogic_id();

                                ChatLeftData.PartsBean.ContentBean contentBean = currentData.getParts().get(0).getContent().get(0);

                                // onNext runs before isSending is set, so the finishing snapshot
                                // itself still passes stream A's filter and only later ones are
                                // dropped.
                                streamSubjectA.onNext(currentData);
                                if (contentBean != null && "text".equals(contentBean.getType())
                                        && "finish".equals(currentData.getParts().get(0).getStatus())) {
                                    isSending.set(true);
                                } else if (contentBean != null
                                        && TextUtils.equals("system_error", contentBean.getType())) {
                                    // A failed get_user_location() command marks the answer as
                                    // retried and asks for location permission on the main thread.
                                    if (currentData.getParts().get(0).getMeta_data() != null
                                            && TextUtils.equals("get_user_location()", currentData.getParts().get(0).getMeta_data().failedCommand)) {
                                        isRetried = true;
                                        new MainThreadRunner(() -> {
                                            locateUser();
                                        }).post();
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(line)) {
                            // A bare JSON line outside the event stream is an error reply and is
                            // reported with its status.
                            if (isJson(line)) {
                                Logger2.info("ChatDataUtil", JsonUtils.toJson(line));
                                JSONObject jsonObject = new JSONObject(line);
                                int status = jsonObject.optInt("status");
                                HashMap<String, String> params = new HashMap<>();
                                params.put("ct", "stream_error");
                                params.put("ctid", chatId);
                                params.put("extra", errorMessage + "/错误码:" + status);
                                Analytics.getInstance().trackPageView("detail", params);
                                // Status 401 in the body or in the HTTP code refreshes the token
                                // and resends the query; other errors keep the server's message
                                // for when stream A ends.
                                if (status == 401 || response.code() == 401) {
                                    // 登录失效：刷新后重试
                                    LoginUtils.refreshToken(() -> {
                                        handleRetry(status);
                                    });
                                } else {
                                    errorMessage = new JSONObject(line).optString("message");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A cancel during stopPreChat reports the stop through stopListener. A socket
                    // error that was not a stop marks the response pending and tries a
                    // continuation instead.
                    Logger2.info("ChatDataUtil", "onResponse: " + e.getMessage() + "isStop" + isStopping);
                    if (isStopping && stopListener != null) {
                        isStopping = false;
                        new MainThreadRunner(() -> {
                            notifyStop();
                        }).post();
                    } else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                        if (!isStopped) {
                            if (!isStopping) {
                                isResponsePending = true;
                                Analytics.getInstance().trackErrorWithCode("chat", e.toString(), -1, JsonUtils.toJson(currentData));
                                new MainThreadRunner(() -> {
                                    stopAndRestart();
                                }).post();
                            }
                        }
                    }
                } finally {
                    // isStreaming ends here on every path.
                    isStreaming = false;


                    try {
                        // Stream A is completed only with no error, not yet completed and no
                        // continuation pending; a continuation completes the same subject itself.
                        if (!hasError) {

                            if (!streamSubjectA.hasComplete()) {

                                if (!isResponsePending) {
                                    streamSubjectA.onComplete();
                                }
                            }
                        }

                        if (br != null) {
                            br.close();
                        }
                    } catch (Exception ignore) {

                    }
                }
            }
        });
    }


    // 请求续传接口，继续接收中断的回答
    public final void sendStopRequest() {

        // Reports the passive stop with a fixed ctid value.
        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "stop_passive");
        params.put("ctid", "65940acff94777010aa6b796");
        Analytics.getInstance().trackPageView("detail", params);
        // The pace drops to 1 ms so the resumed text catches up quickly; finishStream sets it back
        // to 13.
        AppConfig.streamDelay = 1;
        isStreaming = true;

        // logic_id and history_id are each sent only when known; a JSONException is only printed.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(logicId)) {
                json.put("logic_id", logicId);
            }
            if (currentData != null) {
                json.put("history_id", currentData.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(json.toString(), MediaType.get("application/json"));
        httpClient = HttpClientManager.getClient();
        Request request = new Request.Builder()
                .url(AppConfig.getConfig().apiHost + "backend-api/assistant/continue_stream")
                .header("Accept", "text/event-stream; charset=utf-8")
                .addHeader("authorization", "Bearer " + AppConfig.getConfig().getToken(AppContext.getInstance().getContext()))
                .post(requestBody)
                .build();

        passiveCall = httpClient.newCall(request);
        passiveCall.enqueue(new okhttp3.Callback() {
            // Unlike the main request, the stop error is shown before the streams end.
            private void handleFailure(IOException e) {
                if (!homeFragment.isLoginRequired) {
                    if (!isStopped) {
                        showStopError(e.getMessage());
                        stopStreamSubscriptions();
                    }
                }
            }

            private void notifyStop() {
                stopListener.onStop();
            }

            // Runs after a socket error in the continuation: the error state first, then the
            // streams end.
            private void onStreamEnded() {
                showStreamErrorState();
                stopStreamSubscriptions();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                new MainThreadRunner(() -> {
                    handleFailure(e);
                }).post();
            }

            // Parses like the main read, except that error snapshots also set hasError and stream
            // A is completed in the finally block on every path.
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                BufferedReader br = null;
                try {
                    InputStream in = response.body().byteStream();
                    br = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.startsWith("data: ")) {
                            String ret = line.substring(6);
                            Gson gson = new Gson();
                            currentData = gson.fromJson(ret, new TypeToken<ChatLeftData>() {
                            }.getType());
                            if (currentData != null && !TextUtils.isEmpty(currentData.getId())) {
                                messageId = currentData.getId();
                                if (TextUtils.isEmpty(chatId)) {
                                    chatId = currentData.getId();

                                    if (!CollectionUtils.isEmpty(pendingRightData)) {
                                        Iterator iterator = pendingRightData.iterator();
                                        while (iterator.hasNext()) {
                                            ((ChatRightData) iterator.next()).chatId = chatId;
                                        }
                                    }

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ct", "stream_search_respond_time");
                                    params.put("ctid", chatId);
                                    params.put("pds", "index_glm4");
                                    params.put("ctnm", String.valueOf(System.currentTimeMillis() - requestStartTime));
                                    Analytics.getInstance().trackPageView("detail", params);

                                }
                            }
                            // Snapshots with content are tested before intervene and error
                            // statuses here, the reverse of the main read's order.
                            if (currentData != null && !CollectionUtils.isEmpty(currentData.getParts())
                                    && currentData.getParts().get(0) != null
                                    && !CollectionUtils.isEmpty(currentData.getParts().get(0).getContent())) {

                                logicId = currentData.getParts().get(0).getLogic_id();

                                ChatLeftData.PartsBean.ContentBean contentBean = currentData.getParts().get(0).getContent().get(0);

                                streamSubjectA.onNext(currentData);
                                if (contentBean != null && "text".equals(contentBean.getType())
                                        && "finish".equals(currentData.getParts().get(0).getStatus())) {
                                    isSending.set(true);

                                }
                            } else if ("intervene".equals(currentData.getStatus())) {
                                streamSubjectA.onNext(currentData);
                            } else if ("error".equals(currentData.getStatus())) {
                                errorMessage = "^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
                                hasError = true;
                            }
                        } else if (!TextUtils.isEmpty(line) && isJson(line)) {
                            // A JSON line outside the event stream only sets the error message.
                            errorMessage = new JSONObject(line).optString("message");
                        }
                    }

                } catch (Exception e) {
                    Logger2.info("ChatDataUtil", "onResponse: " + e.getMessage());
                    if (isStopping && stopListener != null) {
                        isStopping = false;
                        new MainThreadRunner(() -> {
                            notifyStop();
                        }).post();
                    } else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                        if (!isStopped) {
                            // A socket error ends the answer as failed; no second continuation is
                            // tried.
                            hasError = true;
                            Analytics.getInstance().trackErrorWithCode("chat", e.toString(), -1, JsonUtils.toJson(currentData));
                            new MainThreadRunner(() -> {
                                onStreamEnded();
                            }).post();
                        }
                    }
                } finally {
                    isStreaming = false;
                    // Completing stream A here lets finishStreamA end the answer.
                    if (!streamSubjectA.hasComplete()) {
                        streamSubjectA.onComplete();
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops the previous answer before a new question. isStopping is set before the calls are
     * cancelled, so the resulting exception reaches stopListener. If stream A was still
     * subscribed while a read was running, onStop is not called here; it runs only from a cancelled call's catch block
     * while isStopping is true. Otherwise onStop is called at the end of this method. sendErrorTip
     * marks the last answer as ended.
     */
    public void stopPreChat(StopListener stopListener) {
        //停止现状
        Logger2.info("ChatDataUtil", "stopPreChat: 停止上一个");
        try {
            // isMake says whether onStop may be called directly at the end; it becomes false when
            // stream A was still subscribed and a read was running.
            boolean isMake = true;
            isStopping = true;
            // The server is asked to stop the previous answer first, when there is one.
            stopRemoteStream();

            if (ttsPlayer != null) {
                ttsPlayer.stop();
            }

            if (stopSubject != null) {
                stopSubject.onNext(true);
            }

            // streamSubjectA is completed before disposing; the empty catch covers an exception
            // from either call.
            if (disposableA != null && !disposableA.isDisposed()) {
                try {
                    streamSubjectA.onComplete();
                    disposableA.dispose();
                } catch (Exception ignore) {

                }
                isMake = !isStreaming;
            }
            if (disposableB != null && !disposableB.isDisposed()) {

                // streamSubjectB may already be null after finishStream; the catch absorbs that
                // case.
                try {
                    streamSubjectB.onComplete();
                    disposableB.dispose();
                } catch (Exception ignore) {
                }
            }

            // The previous answer is closed with a termination tip; the items change in place
            // only.
            sendErrorTip();


            // The stored request is dropped together with the answer.
            homeFragment.backupRequestParam = null;

            if (isFirstStream) {
                homeFragment.imageUrl = null;
                if (homeFragment != null && homeFragment.fileUploadManager != null) {
                    homeFragment.fileUploadManager.cancelAll();
                }
            }

            // stopListener is stored before the calls are cancelled, because the cancelled read's
            // catch block on the network thread reads it.
            this.stopListener = stopListener;

            if (streamCall != null) {
                streamCall.cancel();
            }

            if (passiveCall != null) {
                passiveCall.cancel();
            }
            // Without a running read there is no cancel exception to wait for, so onStop runs now
            // and isStopping ends.
            if (isMake && stopListener != null) {
                stopListener.onStop();
                isStopping = false;
            }
        } catch (Exception e) {
            Logger2.info("ChatDataUtil", "stopPreChat: " + e.getMessage());
        }
    }


    /**
     * A stream B error only hides the loading view; the idle flags are left as they are.
     */
    private void handleStreamBError(Throwable error) {
        Logger2.error("ChatDataUtil", "Error occurred: " + error.getMessage(), error);
        new MainThreadRunner(() -> {
            hideLoadingView();
        }).post();
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void handleStreamB(ChatLeftData item) {
        if (item != null) {
            handleDataStreamB(item);
        }
    }

    /**
     * Runs from stream B's doOnComplete on the main thread. Clearing isSending lets stream A pass
     * snapshots again, and clearing textBuffer makes the next text part start a fresh stream B;
     * finishStreamB runs on a later turn of the loop.
     */
    private void resetStreamB() {
        new MainThreadRunner(() -> {
            finishStreamB();
        }).post();
        isSending.set(false);
        textBuffer = new StringBuilder();
    }

    /**
     * Routes one typed character: backticks to bufferBacktick, newlines to the counter, and "|"
     * may open or close a table before the rest goes through bufferNewline. Every call, including
     * the empty token from finishStreamB, counts toward tokenCount.
     */
    public final void handleChar(String token) {
        if (token.equals("`")) {
            bufferBacktick(token);
        } else if (token.equals("\n")) {
            // Newlines do not reset the counter, so "\n\n" followed by a character can open or
            // close a table; only a character other than a newline or backtick resets it.
            newlineCount.incrementAndGet();
            bufferNewline(token);
        } else {
            // Outside code, "\n\n|" opens a table, and inside an open table "\n\n" followed by any
            // character closes it. For "x\n\n| a" the "|" becomes the first character of a new
            // table sub-item.
            if (token.equals("|") && newlineCount.get() == 2 && !isCodeBlockOpen || (isTableBlockOpen && newlineCount.get() == 2 && !isCodeBlockOpen)) {
                appendTableChar(token, true);
            } else if (token.equals("|") && tokenCount == 0) {
                // A "|" as the very first character of the text opens a table too.
                appendTableChar(token, true);
            } else {
                bufferNewline(token);
            }
            newlineCount.set(0);
        }
        tokenCount++;
    }

    private void handleDeferredChar(String token) {
        handleChar(token);
    }

    /**
     * Handles every character other than a backtick. One or two held backticks are flushed
     * together with this character as plain text, so "`x" appears as `x; inside code or a table
     * the character is appended directly, elsewhere it goes through image detection.
     */
    public final void bufferNewline(String token) {
        consecutiveBackticks.set(0);

        if (backtickBuffer.length() > 0) {
            appendCodeChar(backtickBuffer.append(token).toString(), false);
            backtickBuffer = new StringBuilder();
        } else if (isCodeBlockOpen || isTableBlockOpen) {
            appendCodeChar(token, false);
        } else {
            handleBracketChar(token);
        }
    }

    // 识别 Markdown 图片语法 ![..](..)，在流式输出中先占位再替换为图片
    public final void handleBracketChar(String token) {
        // The state moves from 0 to 1 on "!", so a "!" is held back rather than shown while it
        // might start an image.
        if ("!".equals(token) && bracketCount.get() < 1) {

            bracketBuffer = new StringBuilder();
            bracketBuffer.append(token);
            bracketCount.set(0);
            bracketCount.incrementAndGet();
        } else if ("[".equals(token) && (1 <= bracketCount.get() && bracketCount.get() <= 2)) {
            // A "[" is accepted at state 1 or 2; a "[" with nothing held falls to the last branch
            // and is shown as text.
            bracketBuffer.append(token);
            bracketCount.incrementAndGet();
        } else if (bracketCount.get() >= 2) {
            // The first character after "![" puts an image placeholder with url "default" into the
            // answer; from then on every character is held until a ")" closes the markdown.
            if (bracketCount.get() == 2) {
                ChatImgData chatImgData = new ChatImgData();
                chatImgData.imgUrl = "default";
                chatImgData.messageId = messageId;
                chatImgData.loadingType = 2;
                updateImage(chatImgData);
            }

            bracketBuffer.append(token);
            bracketCount.incrementAndGet();
            int lastIndex = bracketBuffer.lastIndexOf("[");
            int lastIndex2 = bracketBuffer.lastIndexOf("]");

            // The markdown is complete once the held text has both "[" and "]" and ends with ")".
            // The url check looks at textBuffer, the whole text part so far, while the image url
            // is taken from bracketBuffer.
            if (lastIndex != -1 && lastIndex2 != -1 && bracketBuffer.toString().endsWith(")")) {
                //文字中图片
                if (!TextUtils.isEmpty(ChatTextUtils.extractFirstUrl(textBuffer.toString()))) {

                    // The placeholder becomes the image, and the markdown itself is not added to
                    // the text.
                    ChatImgData chatImgData = new ChatImgData();
                    chatImgData.imgUrl = ChatTextUtils.extractFirstUrl(bracketBuffer.toString());
                    chatImgData.messageId = messageId;
                    chatImgData.loadingType = 2;
                    chatImgData.isHidePoster = true;
                    chatImgData.isTextImg = true;
                    updateImage(chatImgData);
                    bracketCount.set(0);
                    bracketBuffer = new StringBuilder();
                } else {
                    // Without a url the placeholder's url is cleared and the raw markdown goes
                    // into the text.
                    ChatImgData chatImgData = new ChatImgData();
                    chatImgData.imgUrl = "";
                    chatImgData.messageId = messageId;
                    chatImgData.loadingType = 2;
                    updateImage(chatImgData);
                    appendCodeChar(bracketBuffer.toString(), false);
                    bracketCount.set(0);
                    bracketBuffer = new StringBuilder();
                }
            }
        } else {
            // Any other character at state 0 or 1 flushes what was held plus itself: "!a" is shown
            // as !a and the state returns to 0. The empty token from finishStreamB flushes a lone
            // "!" this way.
            bracketCount.set(0);
            if (bracketBuffer.length() > 0) {
                appendCodeChar(bracketBuffer.append(token).toString(), false);
                bracketBuffer = new StringBuilder();
            } else {
                appendCodeChar(token, false);
            }
        }
    }

    /**
     * A third backtick in a row toggles the code block through appendCodeChar with a single space
     * as text and drops the held backticks, so the fence is never shown.
     */
    public final void bufferBacktick(String token) {
        consecutiveBackticks.incrementAndGet();
        backtickBuffer.append(token);
        if (consecutiveBackticks.get() == 3) {
            appendCodeChar(" ", true);
            backtickBuffer = new StringBuilder();
        }
    }

    /**
     * Every call with isStart flips the table flag, and the item counts as a table start only when
     * the flip opens the table. appendText then ends the previous text sub-item and adds this one
     * as a new sub-item.
     */
    public final void appendTableChar(String text, boolean isStart) {
        ChatTextData data = new ChatTextData();
        data.text = text;
        data.clickSpan = clickSpanList;
        data.messageId = messageId;
        if (isStart) {
            isTableBlockOpen = !isTableBlockOpen;
            data.isTableBlockStart = isTableBlockOpen;
        }
        appendText(data, isStart);
    }

    /**
     * The opening fence makes a sub-item with isCodeBlockStart true and the closing fence a plain
     * one, so the code's characters collect in the sub-item between them.
     */
    public final void appendCodeChar(String text, boolean isStart) {
        ChatTextData data = new ChatTextData();
        data.text = text;
        data.clickSpan = clickSpanList;
        data.messageId = messageId;
        if (isStart) {
            isCodeBlockOpen = !isCodeBlockOpen;
            data.isCodeBlockStart = isCodeBlockOpen;
        }
        appendText(data, isStart);
    }

    /**
     * Synchronized with the update* methods, since all of them replace and change the shared
     * adapter list.
     */
    public final synchronized void appendText(ChatTextData text, boolean isStart) {
        // A new answer item is opened only for non-empty text, a non-empty list and no item
        // carrying this messageId; the trailing loading item is removed first.
        if (adapter != null && !TextUtils.isEmpty(text.text) && !CollectionUtils.isEmpty(adapter.getItems())
                && !containsMessageId(adapter.getItems(), text.messageId)) {
            List<ChatData> tempLoadList = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            removeLoadingItem(tempLoadList2);

            ChatLeftData fragInFrag = new ChatLeftData();
            fragInFrag.messageId = fragInFrag.chatId = text.messageId;
            fragInFrag.isError = text.isError;
            if (currentData != null) {
                fragInFrag.setMeta_data(currentData.getMeta_data());
            }
            ArrayList<ChatLeftData> fragInFragList2 = new ArrayList<>();
            fragInFragList2.add(text);
            fragInFrag.data = fragInFragList2;
            tempLoadList2.add(fragInFrag);
            dispatchDiff(tempLoadList2, tempLoadList);
        } else if (adapter != null && adapter.getItemCount() >= 1) {
            // Otherwise the last list item must be a ChatLeftData; when something else is last,
            // such as a user item, the text is not added.
            List<ChatData> oldItems = adapter.getItems();
            List<ChatData> newItems = new ArrayList<>(adapter.getItems());
            int startPosition = newItems.size() - 1;
            Object last = newItems.get(startPosition);
            if (last instanceof ChatLeftData) {
                ChatLeftData leftData = (ChatLeftData) last;
                ArrayList<ChatLeftData> fragInFragList = leftData.data;
                if (!CollectionUtils.isEmpty(fragInFragList)) {
                    Object frag = fragInFragList.get(fragInFragList.size() - 1);
                    // isStart ends the previous text sub-item, so a fence or table starts its own
                    // sub-item.
                    if (frag instanceof ChatTextData && isStart) {
                        ((ChatTextData) frag).isEnd = true;
                    }
                    if (frag instanceof ChatTextData && !isStart) {
                        ChatTextData textInFragIn = (ChatTextData) frag;
                        // The whole joined text is relinked each time, so a citation marker that
                        // arrives over several calls is linked once it is complete.
                        textInFragIn.text = ChatTextUtils.replaceCitationsWithLinks(textInFragIn.text + text.text, clickSpanList);
                        textInFragIn.clickSpan = clickSpanList;
                        textInFragIn.isError = text.isError;
                        // The sub-item stays unended while stream B runs, since isStreamBIdle is
                        // false then.
                        textInFragIn.isEnd = isStreamBIdle;
                        // The text changes in place either way; the diff and the inner refresh run
                        // only when the user follows the end or the list cannot scroll further
                        // down.
                        if (scrollState <= 1 || !recyclerView.canScrollVertically(1)) {
                            newItems.set(startPosition, leftData);
                            dispatchDiff(newItems, oldItems);
                            recyclerView.post(() -> scrollItemIntoViewNow(startPosition));
                        }
                    } else {
                        // For a new sub-item the answer takes over the text's error and sensitive
                        // flags, and only that row is notified.
                        leftData.isError = text.isError;
                        leftData.isSensitive = text.isSensitive;
                        fragInFragList.add(text);
                        adapter.setItems(newItems);
                        notifyItemChangedAt(startPosition);
                    }
                } else {
                    leftData.isError = text.isError;
                    leftData.isSensitive = text.isSensitive;
                    ArrayList<ChatLeftData> fragInFragList2 = new ArrayList<>();
                    fragInFragList2.add(text);
                    leftData.data = fragInFragList2;
                    adapter.setItems(newItems);
                    notifyItemChangedAt(startPosition);
                }
            }
        }
    }

    /**
     * Idle when both streams are done, or when stream A is done and stream B never started because
     * the answer had no text part.
     */
    public boolean isStreamIdle() {
        return (isStreamAIdle && isStreamBIdle) || (isStreamAIdle && streamSubjectB == null);
    }

    /**
     * Subscribes stream A: snapshots pass the isSending filter, are paced one at a time by
     * concatMap, moved to the main thread and handed to handleDataStreamB. Completion posts
     * finishStreamA; an error is only logged and leaves isStreamAIdle false.
     */
    public final void startStreamA() {
        Logger2.info("ChatDataUtil", "handelDataStreamA: 新建");
        isStreamAIdle = false;

        disposableA = streamSubjectA
                .filter(item -> isNotSending((ChatLeftData) item))
                .concatMap(item -> delayedDataStream((ChatLeftData) item))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    resetStreamA();
                })
                .subscribe(
                        (item) -> {
                            handleStreamB((ChatLeftData) item);
                        },
                        (error) -> {
                            logStreamError((Throwable) error);
                        }
                );

        // A new composite each time; resetState clears the previous one.
        disposablesA = new CompositeDisposable();
        disposablesA.add(disposableA);
        textStreamA = streamSubjectA.takeUntil(stopSubject);
    }

    /**
     * Opens stream B for one text part: pendingText, lastText and tokenCount are reset, a new
     * subject is made, and each delta is typed out character by character into handleChar on the
     * main thread. Completion runs resetStreamB.
     */
    public final void startStreamB() {
        Logger2.info("ChatDataUtil", "handelDataStreamB: 新建");
        isStreamBIdle = false;
        pendingText = "";
        lastText = "";
        tokenCount = 0;

        streamSubjectB = ReplaySubject.create();

        disposableB = streamSubjectB
                .concatMap(token -> buildTypingStream((String) token))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    resetStreamB();
                })
                .subscribe((token) -> {
                    handleDeferredChar((String) token);
                }, (error) -> {
                    handleStreamBError((Throwable) error);
                });

        disposablesB = new CompositeDisposable();
        disposablesB.add(disposableB);
        textStreamB = streamSubjectB.takeUntil(stopSubject);
    }

    /**
     * Ends the answer only when stream A is idle too; otherwise finishStreamA does it later.
     * pendingText, if any, replaces the last text sub-item, and the empty token flushes held
     * backticks or a held "!".
     */
    private void finishStreamB() {
        isStreamBIdle = true;
        Logger2.info("ChatDataUtil", "handleDataStreamB: 结束");
        if (isStreamIdle()) {
            if (!TextUtils.isEmpty(pendingText)) {
                updateLastText(pendingText);
            }

            handleChar("");
            finishStream(false);
        }
    }

    /**
     * Overwrites the last text sub-item with the full final text when it differs, relinking
     * citations. The last list item is cast to ChatLeftData, so the answer must be last.
     */
    public final void updateLastText(String text) {
        if (adapter == null || adapter.getItemCount() < 1) {
            return;
        }

        List<ChatData> oldItems = adapter.getItems();
        List<ChatData> newItems = new ArrayList<>(adapter.getItems());
        int startPosition = newItems.size() - 1;
        ChatLeftData bigFrag = (ChatLeftData) newItems.get(startPosition);
        ArrayList<ChatLeftData> textList = bigFrag.data;

        if (!CollectionUtils.isEmpty(textList)) {
            Object lastPiece = textList.get(textList.size() - 1);
            if (lastPiece instanceof ChatTextData) {
                ChatTextData lastText = (ChatTextData) lastPiece;

                if (!TextUtils.equals(lastText.text, text)) {
                    lastText.text = ChatTextUtils.replaceCitationsWithLinks(text, clickSpanList);
                    adapter.getItems().set(startPosition, bigFrag);

                    // The sub-item changes in place either way; the diff runs only when
                    // scrollState is exactly 1 or the list is at its end.
                    if (scrollState == 1 || !recyclerView.canScrollVertically(1)) {
                        newItems.set(startPosition, bigFrag);
                        dispatchDiff(newItems, oldItems);

                    }
                }
            }
        }
    }

    /**
     * Applies one snapshot on the main thread. intervene and error statuses end or replace the
     * answer; otherwise only the first content of the first part is read and routed by its type.
     */
    public final void handleDataStreamB(ChatLeftData data) {
        if ("intervene".equals(data.getStatus()) || ("error".equals(data.getStatus()))) {
            Logger2.info("ChatDataUtil", JsonUtils.toJson(data));
            // Only a last_error with intervene_text is shown as a message. Without one, a running
            // stream B is dropped and the error state shown; with no stream B running nothing
            // happens.
            if (data.getLast_error() != null && !TextUtils.isEmpty(data.getLast_error().getIntervene_text())) {

                // An open tool card is closed as a failure first, so it does not stay loading.
                if (isToolRunning) {
                    if (!CollectionUtils.isEmpty(data.getParts())) {
                        if (data.getParts().get(0) != null) {
                            handleToolFailure(data.getParts().get(0));
                        }
                        isToolRunning = false;
                    }
                }

                messageId = data.getId();
                isSensitive = "input_sensitive".equals(data.getLast_error().getIntervene_type())
                        || "output_sensitive".equals(data.getLast_error().getIntervene_type());
                String text = TextUtils.isEmpty(data.getLast_error().getIntervene_text())
                        ? "^智启正在忙碌中，可能回复不及时，你可以稍后再问我~"
                        : data.getLast_error().getIntervene_text();

                // Sensitive: the current typing is dropped, the last user item flagged, the
                // answer's sub-items cleared, and the intervene text typed out through a fresh
                // stream B and spoken.
                if (isSensitive) {
                    if (disposableB != null && !disposableB.isDisposed()) {
                        disposableB.dispose();
                    }

                    if (!CollectionUtils.isEmpty(pendingRightData)) {
                        ((ChatRightData) pendingRightData.get(pendingRightData.size() - 1)).isSensitive = true;
                        refreshAdapter();
                    }

                    removeLoadingContent();
                    startStreamB();
                    streamSubjectB.onNext(text);
                    // Completing at once lets resetStreamB and finishStreamB end the answer after
                    // the text is typed and stream A is idle.
                    streamSubjectB.onComplete();
                    playTts(text, "playing");

                    HashMap<String, String> params = new HashMap<>();
                    params.put("ct", "stream_sensitive");
                    params.put("ctid", chatId);
                    params.put("extra", "input_sensitive".equals(data.getLast_error().getIntervene_type()) ? "input" : "output");
                    Analytics.getInstance().trackPageView("detail", params);
                } else {
                    // A non-sensitive intervention ends the answer in the error state.
                    if (disposableB != null && !disposableB.isDisposed()) {
                        disposableB.dispose();
                    }
                    showStreamErrorState();
                }
            } else {
                if (disposableB != null && !disposableB.isDisposed()) {
                    disposableB.dispose();
                    showStreamErrorState();
                }
            }
        } else if (!CollectionUtils.isEmpty(data.getParts()) && data.getParts().get(0) != null
                && !CollectionUtils.isEmpty(data.getParts().get(0).getContent())) {

            // Later parts and contents of the same snapshot are ignored.
            ChatLeftData.PartsBean pb = data.getParts().get(0);
            ChatLeftData.PartsBean.ContentBean contentBean = pb.getContent().get(0);

            if (contentBean != null && "text".equals(contentBean.getType()) && !TextUtils.isEmpty(contentBean.getTextX())) {
                // A finished text part replaces clickSpanList with its citations before its last
                // characters are linked.
                if ("finish".equals(pb.getStatus())) {
                    Logger2.info("ChatDataUtil", "handleDataStreamB: 更新链接");
                    collectCitations(pb);
                }

                // The first text after a tool closes its card: a saved system_error is applied
                // again, or else the card is marked done.
                if (isToolRunning) {
                    if (pendingToolFlag) {
                        pendingToolFlag = false;
                        handleToolFailure(pendingToolPart);
                    } else {
                        handleToolError(false);
                    }
                    isToolRunning = false;
                } else if (pendingToolFlag) {
                    pendingToolFlag = false;
                    handleToolFailure(pendingToolPart);
                }

                // The first text after a multi-search closes the search card. clickSpanList is
                // rebuilt only from citations with metadata, unlike collectCitations, which keeps
                // a blank entry for each citation without it.
                if (hasMSearch) {
                    hasMSearch = false;
                    MSearchData searchData = new MSearchData();
                    ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                    if ((pb.getMeta_data() != null && pb.getMeta_data().isIf_msearch())
                            && !CollectionUtils.isEmpty(pb.getMeta_data().getCitations())) {
                        chatAlltoolsDataNew.resultData = (ArrayList<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean>) pb.getMeta_data().getCitations();

                        clickSpanList.clear();
                        if (!CollectionUtils.isEmpty(pb.getMeta_data().getCitations())) {
                            for (ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean metaData : pb.getMeta_data().getCitations()) {
                                ChatLeftData.MetaDataList metaDataList = new ChatLeftData.MetaDataList();
                                if (metaData.getMetadata() != null) {
                                    metaDataList.setTitle(metaData.getMetadata().getTitle());
                                    metaDataList.setUrl(metaData.getMetadata().getUrl());
                                    if (metaData.getMetadata().getExtra() != null) {
                                        metaDataList.setIndex(metaData.getMetadata().getExtra().getCited_message_idx());
                                    }
                                    clickSpanList.add(metaDataList);
                                }
                            }
                        }

                    }
                    chatAlltoolsDataNew.loadingType = 1;
                    chatAlltoolsDataNew.messageId = messageId;
                    updateSearchResult(chatAlltoolsDataNew, false, searchData);

                }

                // With nothing typed yet, a finished snapshot is ignored when stream B already
                // exists; a first snapshot that is already finished types its whole text at 1 ms
                // per step and stops; any other text starts stream B before the delta below.
                if (textBuffer.length() == 0) {
                    if ("finish".equals(pb.getStatus())) {
                        if (streamSubjectB != null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        startStreamB();
                        AppConfig.streamDelay = 1;
                        streamSubjectB.onNext(contentBean.getTextX());
                        streamSubjectB.onComplete();
                        return;
                    } else {
                        startStreamB();
                    }
                }

                currentText = contentBean.getTextX();

                // Snapshots carry the full text so far, so only the part past textBuffer is new:
                // with textBuffer "Hel" and text "Hello," the delta is "lo,".
                if (!TextUtils.isEmpty(currentText)
                        && currentText.startsWith(textBuffer.toString())) {
                    String delta = currentText.substring(textBuffer.length());
                    if (!TextUtils.isEmpty(delta)) {
                        streamSubjectB.onNext(delta);
                        textBuffer.append(delta);
                        // Speech follows punctuation: when a delta ends in "，", "。" or "!", the
                        // first chunk is spoken once 20 characters are buffered, later ones once
                        // 60 more have come since lastText. With 25 buffered all 25 are spoken; at
                        // 90 the next 65 are.
                        if (delta.endsWith("，") || delta.endsWith("。") || delta.endsWith("!")) {
                            if (TextUtils.isEmpty(lastText)
                                    && textBuffer.length() >= 20) {
                                playTts(textBuffer.toString(), "playing");
                                lastText = textBuffer.toString();
                            } else if (textBuffer.substring(lastText.length()).length() >= 60) {
                                playTts(textBuffer.substring(lastText.length()), "playing");
                                lastText = textBuffer.toString();
                            }
                        }
                    }

                    // At finish the rest after lastText is spoken and stream B completed, which
                    // runs resetStreamB.
                    if ("finish".equals(pb.getStatus())) {
                        Logger2.info("ChatDataUtil", "handleDataStreamB: 打字机结束");
                        collectCitations(pb);
                        streamSubjectB.onComplete();
                        playTts(textBuffer.substring(lastText.length()), "playing");
                    }
                } else {
                    // Text that no longer extends textBuffer is not typed. On finish it is kept in
                    // pendingText so finishStreamB writes it whole; unfinished snapshots of that
                    // kind are dropped.
                    if ("finish".equals(pb.getStatus())) {
                        streamSubjectB.onComplete();
                        pendingText = currentText;
                    }
                }

            } else if (contentBean != null && "search_summary".equals(contentBean.getType())) {
                // 搜索摘要不单独展示
            } else if (contentBean != null && "image".equals(contentBean.getType())) {

                // A finished image part turns the placeholder into the image, with its prompt when
                // meta_data has one.
                if ("finish".equals(pb.getStatus()) && !CollectionUtils.isEmpty(contentBean.getImage())) {

                    ChatImgData chatImgData = new ChatImgData();
                    chatImgData.imgUrl = contentBean.getImage().get(0).image_url;
                    chatImgData.messageId = messageId;
                    chatImgData.loadingType = 1;
                    chatImgData.isError = true;
                    if (pb.getMeta_data() != null) {
                        chatImgData.prompt = pb.getMeta_data().getPrompt();

                    }
                    updateImage(chatImgData);
                }

            } else if (contentBean != null && "system_error".equals(contentBean.getType())) {

                Logger2.info("ChatDataUtil", JsonUtils.toJson(data));
                // A system_error during a tool marks the card failed and saves the part, so the
                // next text part applies the failure again; during a function call it fails the
                // api card instead.
                if (isToolRunning) {
                    isToolRunning = false;
                    pendingToolFlag = true;
                    pendingToolPart = pb;
                    handleToolFailure(pb);
                } else if (pendingApiTool) {
                    pendingApiTool = false;
                    ChatApitoolsData chatApitoolsData = new ChatApitoolsData();
                    chatApitoolsData.loadingType = 1;
                    chatApitoolsData.messageId = messageId;
                    chatApitoolsData.isFailed = true;
                    updateApiTool(chatApitoolsData, false);
                }

            } else if (contentBean != null && "function_result".equals(contentBean.getType())) {
                // A function result closes the api card with its content as text.
                pendingApiTool = false;
                ChatApitoolsData chatApitoolsData = new ChatApitoolsData();
                chatApitoolsData.loadingType = 1;
                chatApitoolsData.messageId = messageId;
                if (contentBean.getContent() != null) {
                    chatApitoolsData.result = contentBean.getContent().toString();
                }
                chatApitoolsData.isFailed = false;
                updateApiTool(chatApitoolsData, false);

            } else if (contentBean != null && "tool_calls".equals(contentBean.getType())) {
                if (contentBean.getTool_calls() != null) {
                    String args = contentBean.getTool_calls().getArguments();
                    // cogview opens an image placeholder, closing any open tool card first.
                    if ("cogview".equals(contentBean.getTool_calls().getName())) {
                        if (isToolRunning) {
                            handleToolError(false);
                            isToolRunning = false;
                        }
                        ChatImgData chatImgData = new ChatImgData();
                        chatImgData.imgUrl = "default";
                        chatImgData.messageId = messageId;
                        chatImgData.loadingType = 0;
                        updateImage(chatImgData);
                    } else if (pb.getMeta_data() != null && pb.getMeta_data().getToolCallRecipient() != null
                            && TextUtils.equals("function", pb.getMeta_data().getToolCallRecipient().toString())) {
                        // A function call opens a new api card and waits for its result or
                        // failure.
                        ChatApitoolsData chatApitoolsData = new ChatApitoolsData();
                        pendingApiTool = true;
                        chatApitoolsData.loadingType = 0;
                        chatApitoolsData.messageId = messageId;
                        if (contentBean.getTool_calls() != null) {
                            chatApitoolsData.title = contentBean.getTool_calls().getName();
                            chatApitoolsData.arguments = contentBean.getTool_calls().getArguments();
                        }
                        updateApiTool(chatApitoolsData, true);
                    } else if ("create_repsitory_for_authenticated_user".equals(contentBean.getTool_calls().getName())) {
                        // One tool name is not supported on this page; it only shows an error tip
                        // in place of the loading item.
                        showErrorTip("首页暂不支持该智能体，请去智能体页面使用~");
                    } else if (!TextUtils.isEmpty(args)) {

                        pendingToolFlag = false;

                        Pattern pattern1 = Pattern.compile("search\\(\"(.*?)\"");
                        Pattern pattern2 = Pattern.compile("open_url\\(.*?\"(.*?)\".*\\)");
                        Pattern pattern3 = Pattern.compile("(?:click|mclick)\\(([^\\)]+)\\)");

                        // Commands are matched as in history replay, in the same order. A search
                        // card is shown only when the list already has items.
                        isBrowsing = false;

                        Matcher matcher1 = pattern1.matcher(args);
                        Matcher matcher2 = pattern2.matcher(args);
                        Matcher matcher3 = pattern3.matcher(args);

                        if (matcher1.find()) {
                            isToolRunning = true;

                            String searchText = matcher1.group(1);
                            failedCommand = args;

                            if (!CollectionUtils.isEmpty(adapter.getItems())) {
                                ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                                chatAlltoolsData.tipText = searchText;
                                chatAlltoolsData.loadingType = 0;
                                chatAlltoolsData.messageId = messageId;
                                chatAlltoolsData.text = "";

                                updateAllTools(chatAlltoolsData, true);
                            }

                        } else if (matcher2.find()) {
                            isToolRunning = true;

                            String url = matcher2.group(1);
                            isBrowsing = true;
                            ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                            // open_url shows a reading card with the url and sets isBrowsing for
                            // the result that follows.
                            chatAlltoolsData.tipText = "读取网站：" + url;
                            chatAlltoolsData.loadingType = 0;
                            chatAlltoolsData.messageId = messageId;

                            updateAllTools(chatAlltoolsData, true);

                        } else if (matcher3.find()) {
                            failedCommand = args;
                            // Inside a multi-search, the click's ids and citations overwrite the
                            // latest query group; outside one, the last tools card switches to
                            // reading.
                            if (pb.getMeta_data() != null && pb.getMeta_data().isIf_msearch()) {
                                hasMSearch = true;
                                String argText = matcher3.group(1);
                                String[] febItems = argText.split(", ");
                                MSearchData searchData = new MSearchData();
                                ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                                searchData.setIds(febItems);
                                searchData.setCitations(pb.getMeta_data().getCitations());
                                chatAlltoolsDataNew.loadingType = 0;
                                chatAlltoolsDataNew.messageId = messageId;
                                updateSearchResult(chatAlltoolsDataNew, false, searchData);
                            } else {
                                isToolRunning = true;
                                ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
                                chatAlltoolsData.isReading = true;
                                chatAlltoolsData.messageId = messageId;
                                updateAllTools(chatAlltoolsData, false);
                            }
                        } else if (args.startsWith("msearch")) {
                            hasMSearch = true;
                            // A new msearch command adds a query group with isGoodLoading true.
                            MSearchData searchData = ChatTextUtils.parseSearchData(args);
                            ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                            chatAlltoolsDataNew.loadingType = 0;
                            chatAlltoolsDataNew.messageId = messageId;
                            updateSearchResult(chatAlltoolsDataNew, true, searchData);
                        }
                    }
                }
            } else if (contentBean != null && "browser_result".equals(contentBean.getType())) {
                if (data.getParts() != null) {
                    CollectionUtils.isEmpty(data.getParts());
                }

                // Outside a multi-search the links go onto the results card; inside one, the
                // metadata goes onto the latest query group.
                if (pb.getMeta_data() == null || !pb.getMeta_data().isIf_msearch()) {

                    ChatLeftData.PartsBean.MetaDataBeanX meta = pb.getMeta_data();
                    // After open_url only a title and url entry replaces the list, and only when
                    // both are present; otherwise the server's list becomes clickSpanList, or an
                    // empty one when it has none.
                    if (meta != null && !isBrowsing) {
                        clickSpanList = meta.getMetadata_list() != null ? meta.getMetadata_list() : new ArrayList<>();
                    } else if (isBrowsing && meta != null) {
                        if (!TextUtils.isEmpty(meta.getTitle()) && !TextUtils.isEmpty(meta.getUrl())) {
                            clickSpanList.clear();
                            ChatLeftData.MetaDataList browsMetaList = new ChatLeftData.MetaDataList();
                            browsMetaList.setTitle(meta.getTitle());
                            browsMetaList.setUrl(meta.getUrl());
                            clickSpanList.add(browsMetaList);
                        }
                    }

                    appendSearchResults(clickSpanList);
                } else {
                    hasMSearch = true;
                    MSearchData searchData = new MSearchData();
                    ChatAlltoolsDataNew chatAlltoolsDataNew = new ChatAlltoolsDataNew();
                    searchData.setMetaDataList(pb.getMeta_data().getMetadata_list());
                    chatAlltoolsDataNew.loadingType = 0;
                    chatAlltoolsDataNew.messageId = messageId;
                    updateSearchResult(chatAlltoolsDataNew, false, searchData);
                }

            } else if (contentBean != null && "code".equals(contentBean.getType())) {
                // A code part closes an open tool card. Its card shows the part's status until
                // finish, when code and recipient are filled in and the status set to done.
                if (isToolRunning) {
                    handleToolError(false);
                    isToolRunning = false;
                }
                ChatCodeData chatCodeData = new ChatCodeData();
                chatCodeData.isCodeIng = true;
                chatCodeData.codeStatus = pb.getStatus();
                chatCodeData.messageId = messageId;
                if (TextUtils.equals(pb.getStatus(), "finish")) {
                    chatCodeData.code = contentBean.getCode();
                    chatCodeData.codeStatus = "done";
                    chatCodeData.recipient = pb.getRecipient();
                }
                updateCodeBlock(chatCodeData);

            } else if (contentBean != null && "execution_output".equals(contentBean.getType())) {
                // Execution output fills the result of the last code card.
                ChatCodeData chatCodeData = new ChatCodeData();
                chatCodeData.isCodeIng = false;
                chatCodeData.codeStatus = "done";
                chatCodeData.messageId = messageId;
                if (contentBean.getContent() != null) {
                    chatCodeData.codeResult = contentBean.getContent().toString();
                }
                updateCodeBlock(chatCodeData);
            }
        }
    }

    /**
     * Puts a copy of the links on the last tools card as its results, so later changes to
     * clickSpanList do not reach the card. Needs a ChatLeftData last with sub-items.
     */
    public final void appendSearchResults(ArrayList metaLists) {
        if (CollectionUtils.isEmpty(adapter.getItems()) || CollectionUtils.isEmpty(metaLists)) {
            return;
        }

        List<ChatData> items = adapter.getItems();
        Object lastPosition1 = items.get(adapter.getItemCount() - 1);

        if (lastPosition1 instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastPosition1;
            if (CollectionUtils.isEmpty(leftData.data)) {
                return;
            }
            ChatAlltoolsData tools = new ChatAlltoolsData();
            tools.loadingType = 0;

            ArrayList clickSpanList2 = new ArrayList<>();
            clickSpanList2.addAll(metaLists);

            tools.resultList = clickSpanList2;
            tools.messageId = messageId;
            // With isNew false the last tools card takes the results and they are added to the
            // answer's totalResultList.
            updateAllTools(tools, false);

        }
    }

    /**
     * Closes the last tools card after a failure: failed when no links were collected or the
     * server's failedCommand equals the stored one, otherwise shown as done with its links. item's
     * meta_data is read whenever links exist.
     */
    public final void handleToolFailure(ChatLeftData.PartsBean item) {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            return;
        }

        List<ChatData> items = adapter.getItems();
        Object lastPosition2 = items.get(adapter.getItemCount() - 1);

        if (lastPosition2 instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastPosition2;
            if (CollectionUtils.isEmpty(leftData.data)) {
                return;
            }
            ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
            chatAlltoolsData.loadingType = 1;
            chatAlltoolsData.messageId = messageId;
            if (CollectionUtils.isEmpty(clickSpanList)) {
                chatAlltoolsData.isFailed = true;
            } else if (TextUtils.equals(item.getMeta_data().failedCommand, failedCommand)) {
                chatAlltoolsData.isFailed = true;
            } else {
                chatAlltoolsData.isFailed = false;
                chatAlltoolsData.isError = false;
            }
            updateAllTools(chatAlltoolsData, false);
        }
    }

    /**
     * Closes the last tools card as done, or as failed when isError is true.
     */
    public final void handleToolError(boolean isError) {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            return;
        }

        List<ChatData> items = adapter.getItems();
        Object lastPosition3 = items.get(adapter.getItemCount() - 1);

        if (lastPosition3 instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastPosition3;
            if (CollectionUtils.isEmpty(leftData.data)) {
                return;
            }

            ChatAlltoolsData chatAlltoolsData = new ChatAlltoolsData();
            chatAlltoolsData.loadingType = 1;
            chatAlltoolsData.messageId = messageId;
            chatAlltoolsData.isError = isError;
            updateAllTools(chatAlltoolsData, false);
        }
    }

    /**
     * Search card updates. With no item for this messageId, a new answer holds the card and speech
     * announces the search. Otherwise the last item must be a ChatLeftData. isGoodLoading adds
     * searchData as a new query group; otherwise searchData's non-empty citations, ids and metadata
     * overwrite the last group. If the last sub-item is not a search card, only isGoodLoading adds
     * one.
     */
    public final synchronized void updateSearchResult(ChatAlltoolsDataNew tools, boolean isGoodLoading, MSearchData searchData) {
        if (!CollectionUtils.isEmpty(adapter.getItems()) && !containsMessageId(adapter.getItems(), tools.messageId)) {
            playTts("正在联网查询，请稍后", "playing");
            List<ChatData> oldItems = adapter.getItems();
            List<ChatData> newItems = new ArrayList<>(adapter.getItems());
            removeLoadingItem(newItems);
            ChatData bigFrag = new ChatLeftData();
            bigFrag.messageId = tools.messageId;
            bigFrag.chatId = tools.messageId;
            ArrayList<ChatLeftData> inBig = new ArrayList<>();
            inBig.add(tools);
            if (isGoodLoading) {
                ArrayList<MSearchData> mSearchDatas = new ArrayList<>();
                mSearchDatas.add(searchData);
                tools.mSearchDatas = mSearchDatas;
            }
            bigFrag.data = inBig;
            newItems.add(bigFrag);
            dispatchDiff(newItems, oldItems);
        } else {
            adapter.getItems();
            List<ChatData> loadingItems = new ArrayList<>(adapter.getItems());
            int startPosition = loadingItems.size() - 1;
            // The last item is cast to ChatLeftData; its data list changes in place and only its
            // row is notified.
            ArrayList<ChatLeftData> inBig = ((ChatLeftData) loadingItems.get(startPosition)).data;

            if (!CollectionUtils.isEmpty(inBig)) {
                Object lastPiece = inBig.get(inBig.size() - 1);

                if (lastPiece instanceof ChatAlltoolsDataNew) {
                    ChatAlltoolsDataNew data = (ChatAlltoolsDataNew) lastPiece;

                    ArrayList<MSearchData> mSearchDatas = data.mSearchDatas;
                    if (!CollectionUtils.isEmpty(mSearchDatas)) {

                        if (!isGoodLoading) {

                            MSearchData lastSearchData = mSearchDatas.get(mSearchDatas.size() - 1);
                            if (lastSearchData != null) {
                                if (!CollectionUtils.isEmpty(searchData.getCitations())) {
                                    lastSearchData.setCitations(searchData.getCitations());
                                }
                                if (searchData.getIds() != null) {
                                    lastSearchData.setIds(searchData.getIds());
                                }
                                if (!CollectionUtils.isEmpty(searchData.getMetaDataList())) {
                                    lastSearchData.setMetaDataList(searchData.getMetaDataList());
                                }
                            }
                            // Citations from the closing text snapshot replace the card's
                            // resultData, and the card's loading state follows the latest update.
                            if (tools.resultData != null) {
                                data.resultData = tools.resultData;
                            }
                            data.loadingType = tools.loadingType;

                        } else {

                            mSearchDatas.add(searchData);

                        }
                    }
                } else {
                    if (isGoodLoading) {
                        ArrayList<MSearchData> mSearchDatas1 = new ArrayList<>();
                        mSearchDatas1.add(searchData);
                        tools.mSearchDatas = mSearchDatas1;
                        inBig.add(tools);
                    }
                }
            }
            adapter.setItems(loadingItems);

            notifyItemChangedAt(startPosition);
            scrollToBottom();
        }

    }

    /**
     * Unlike the other update methods, the update path is taken when the message already has an
     * item or the list is empty, and it needs more than one item, so an empty list changes
     * nothing.
     */
    public final synchronized void updateCodeBlock(ChatCodeData frag) {
        if (CollectionUtils.isEmpty(adapter.getItems()) || containsMessageId(adapter.getItems(), frag.messageId)) {
            if (adapter.getItemCount() > 1) {
                List<ChatData> process = adapter.getItems();
                List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());

                int index = tempLoadList2.size() - 1;
                ChatLeftData bigFrag2 = (ChatLeftData) tempLoadList2.get(index);
                ArrayList<ChatLeftData> inBigFrag2 = bigFrag2.data;
                if (!CollectionUtils.isEmpty(inBigFrag2)) {
                    Object lastIndexObj3 = inBigFrag2.get(inBigFrag2.size() - 1);
                    // A text sub-item before the code is ended so the code gets its own card.
                    if (lastIndexObj3 instanceof ChatTextData) {
                        ChatTextData text = (ChatTextData) lastIndexObj3;
                        text.isEnd = true;
                    }
                    // An existing code card keeps its code and recipient unless non-empty ones
                    // arrive, while the result is always taken from frag; so a code part and its
                    // execution output fill one card in turn.
                    if (lastIndexObj3 instanceof ChatCodeData) {
                        if (!TextUtils.isEmpty(frag.code)) {
                            ((ChatCodeData) lastIndexObj3).code = frag.code;
                        }
                        if (!TextUtils.isEmpty(frag.recipient)) {
                            ((ChatCodeData) lastIndexObj3).recipient = frag.recipient;
                        }
                        if (!TextUtils.equals(((ChatCodeData) lastIndexObj3).codeStatus, frag.codeStatus)) {
                            ((ChatCodeData) lastIndexObj3).codeStatus = frag.codeStatus;
                        }
                        ((ChatCodeData) lastIndexObj3).codeResult = frag.codeResult;
                    } else {
                        // After any other sub-item the code card is appended.
                        inBigFrag2.add(frag);
                    }
                    tempLoadList2.set(index, bigFrag2);
                    dispatchDiff(tempLoadList2, process);
                }

            }
        } else {
            List<ChatData> fragInFragList = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            removeLoadingItem(tempLoadList2);
            ChatLeftData fragInFrag = new ChatLeftData();
            fragInFrag.messageId = frag.messageId;
            fragInFrag.clickSpan = frag.clickSpan;
            fragInFrag.chatId = frag.messageId;
            if (currentData != null) {
                fragInFrag.setMeta_data(currentData.getMeta_data());
            }
            ArrayList<ChatLeftData> fragInFragList2 = new ArrayList<>();
            fragInFragList2.add(frag);
            fragInFrag.data = fragInFragList2;
            tempLoadList2.add(fragInFrag);
            dispatchDiff(tempLoadList2, fragInFragList);
            scrollToBottom();
            // A new answer started by code announces it in speech.
            playTts("正在运行代码，请稍后", "playing");
        }
    }

    /**
     * Adds or updates the browser tool card. With no item for its messageId a new answer holds it,
     * with speech; otherwise the last answer changes in place and its row is notified.
     */
    public final synchronized void updateAllTools(ChatAlltoolsData frag, boolean isNew) {
        if (!CollectionUtils.isEmpty(adapter.getItems()) && !containsMessageId(adapter.getItems(), frag.messageId)) {
            playTts("正在联网查询，请稍后", "playing");
            List<ChatData> process = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            removeLoadingItem(tempLoadList2);
            ChatLeftData bigFrag = new ChatLeftData();
            bigFrag.messageId = frag.messageId;
            bigFrag.chatId = frag.messageId;
            bigFrag.clickSpan = clickSpanList;

            if (currentData != null) {
                bigFrag.setMeta_data(currentData.getMeta_data());
            }

            ArrayList<ChatLeftData> fagInFragList = new ArrayList<>();
            fagInFragList.add(frag);
            bigFrag.data = fagInFragList;
            bigFrag.clickSpan = clickSpanList;
            tempLoadList2.add(bigFrag);
            dispatchDiff(tempLoadList2, process);
        } else {
            adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            int index = tempLoadList2.size() - 1;
            ChatLeftData bigFrag = (ChatLeftData) tempLoadList2.get(index);
            // A positive loadingType is copied onto the whole answer item.
            if (frag.loadingType > 0) {
                bigFrag.loadingType = frag.loadingType;
            }
            ArrayList<ChatLeftData> inBigFrag = bigFrag.data;
            if (!CollectionUtils.isEmpty(inBigFrag)) {
                Object lastIndexObj = inBigFrag.get(inBigFrag.size() - 1);

                if (lastIndexObj instanceof ChatTextData) {
                    ChatTextData text = (ChatTextData) lastIndexObj;
                    text.isEnd = true;
                }

                if (lastIndexObj instanceof ChatAlltoolsData) {
                    ChatAlltoolsData data = (ChatAlltoolsData) lastIndexObj;
                    // isNew false updates the last tools card: new results replace its list and
                    // are appended to totalResultList, so searches with 3 and 4 links give 7;
                    // loading, failed and reading states are always overwritten.
                    if (!isNew) {
                        if (!CollectionUtils.isEmpty(frag.resultList)) {
                            data.resultList = frag.resultList;
                            if (CollectionUtils.isEmpty(bigFrag.totalResultList)) {
                                bigFrag.totalResultList = new ArrayList<>(data.resultList);
                            } else {
                                bigFrag.totalResultList.addAll(data.resultList);
                            }
                        }
                        data.loadingType = frag.loadingType;
                        data.isFailed = frag.isFailed;
                        data.isReading = frag.isReading;
                    } else {
                        // isNew true adds a further card under the first one's title, keeping its
                        // expanded state.
                        frag.hideTitle = true;
                        frag.isExpand = data.isExpand;
                        inBigFrag.add(frag);
                    }

                } else {
                    // When the last sub-item is not a tools card, only a new card is added;
                    // updates for it are dropped.
                    if (isNew) {
                        inBigFrag.add(frag);
                    }
                }
                adapter.setItems(tempLoadList2);
                notifyItemChangedAt(index);
            }
        }
    }


    /**
     * Adds or updates an image card, with speech when the image starts a new answer.
     */
    public final synchronized void updateImage(ChatImgData frag) {
        if (!CollectionUtils.isEmpty(adapter.getItems()) && !containsMessageId(adapter.getItems(), frag.messageId)) {
            playTts("正在绘制图片，请稍后", "playing");
            List<ChatData> fragInFragList = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            removeLoadingItem(tempLoadList2);
            ChatLeftData fragInFrag = new ChatLeftData();
            fragInFrag.messageId = frag.messageId;
            fragInFrag.clickSpan = frag.clickSpan;
            fragInFrag.chatId = frag.messageId;

            if (currentData != null) {
                fragInFrag.setMeta_data(currentData.getMeta_data());
            }

            ArrayList<ChatLeftData> fragInFragList2 = new ArrayList<>();
            fragInFragList2.add(frag);
            fragInFrag.data = fragInFragList2;
            tempLoadList2.add(fragInFrag);
            dispatchDiff(tempLoadList2, fragInFragList);
            scrollToBottom();
        } else {
            List<ChatData> fragInFragList = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            int index = tempLoadList2.size() - 1;
            ChatLeftData bigFrag = (ChatLeftData) tempLoadList2.get(index);
            ArrayList<ChatLeftData> inBigFrag = bigFrag.data;
            if (!CollectionUtils.isEmpty(inBigFrag)) {
                Object frag0 = inBigFrag.get(inBigFrag.size() - 1);
                if (frag0 instanceof ChatTextData) {
                    ((ChatTextData) frag0).isEnd = true;
                }

                if (frag0 instanceof ChatImgData) {
                    ChatImgData img = (ChatImgData) frag0;
                    String oldImgUrl = img.imgUrl;
                    // The last image card is updated in place when the new loadingType is not 0 or
                    // the url is unchanged; a loading placeholder with a different url becomes a
                    // new card instead.
                    if (frag.loadingType != 0 || frag.imgUrl.equals(oldImgUrl)) {
                        img.imgUrl = frag.imgUrl;
                        img.isHidePoster = frag.isHidePoster;
                        img.isTextImg = frag.isTextImg;
                        img.loadingType = frag.loadingType;
                    } else {
                        inBigFrag.add(frag);
                    }
                    // No refresh runs when the last card's url did not change.
                    if (TextUtils.equals(img.imgUrl, oldImgUrl)) {
                        return;
                    }

                    adapter.setItems(tempLoadList2);
                    adapter.notifyDataSetChanged();
                } else {
                    // After any other sub-item the image is appended and diffed in.
                    inBigFrag.add(frag);
                    tempLoadList2.set(index, bigFrag);
                    dispatchDiff(tempLoadList2, fragInFragList);
                }
            }
        }
    }

    /**
     * Adds or updates the api tool card. Unlike updateAllTools, a last sub-item that is not an api
     * card always gets the new card appended, whatever isNew is.
     */
    public final synchronized void updateApiTool(ChatApitoolsData frag, boolean isNew) {
        if (!CollectionUtils.isEmpty(adapter.getItems()) && !containsMessageId(adapter.getItems(), frag.messageId)) {
            playTts("正在打开工具箱，请稍后", "playing");
            List<ChatData> fragInFragList = adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            removeLoadingItem(tempLoadList2);
            ChatLeftData bigFrag = new ChatLeftData();
            bigFrag.messageId = frag.messageId;
            bigFrag.chatId = frag.messageId;
            bigFrag.clickSpan = clickSpanList;
            if (currentData != null) {
                bigFrag.setMeta_data(currentData.getMeta_data());
            }
            ArrayList<ChatLeftData> inBigFrag = new ArrayList<>();
            inBigFrag.add(frag);
            bigFrag.data = inBigFrag;
            bigFrag.clickSpan = clickSpanList;

            tempLoadList2.add(bigFrag);
            dispatchDiff(tempLoadList2, fragInFragList);

        } else {
            adapter.getItems();
            List<ChatData> tempLoadList2 = new ArrayList<>(adapter.getItems());
            int index = tempLoadList2.size() - 1;
            ChatLeftData bigFrag = (ChatLeftData) tempLoadList2.get(index);
            if (frag.loadingType > 0) {
                bigFrag.loadingType = frag.loadingType;
            }
            ArrayList<ChatLeftData> inBigFrag = bigFrag.data;
            if (!CollectionUtils.isEmpty(inBigFrag)) {
                Object frag0 = inBigFrag.get(inBigFrag.size() - 1);
                if (frag0 instanceof ChatTextData) {
                    ((ChatTextData) frag0).isEnd = true;
                }
                if (frag0 instanceof ChatApitoolsData) {
                    ChatApitoolsData data = (ChatApitoolsData) frag0;
                    // isNew false copies loading state, failure and result onto the last api card.
                    if (!isNew) {
                        data.loadingType = frag.loadingType;
                        data.isFailed = frag.isFailed;
                        data.result = frag.result;
                    } else {
                        inBigFrag.add(frag);
                    }
                } else {
                    inBigFrag.add(frag);
                }
                adapter.setItems(tempLoadList2);
                notifyItemChangedAt(index);
            }
        }
    }

    private void refreshAdapterNow() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to stop the answer with currentData's id; both outcomes are ignored, and
     * nothing is sent without an id.
     */
    public void stopRemoteStream() {
        if (currentData == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (currentData != null && !TextUtils.isEmpty(currentData.getId())) {
                json.put("history_id", currentData.getId());
                AMServer.stopStream(json.toString(), new AMRetrofitCallback() {
                    @Override
                    public void success(Object data) {

                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void notifyItemChangedNow(int index) {
        adapter.notifyItemChanged(index);

    }

    /**
     * Speaks text only in voice mode 2 and when isCurrent(messageId) is false; citations are
     * removed first. Any exception, including one from a missing ttsPlayer, is swallowed.
     */
    public final void playTts(String text, String status) {
        try {
            TTSData ttsData = new TTSData(messageId, ChatTextUtils.removeCitations(text));
            if (AppConfig.getConfig().getVoiceMode(AppContext.getInstance().getContext()) == 2
                    && !ttsPlayer.isCurrent(messageId)) {
                VoiceCallTtsData callTtsData = new VoiceCallTtsData(status, TextUtils.isEmpty(text) ? "" : ChatTextUtils.removeCitations(text), messageId, 2, "", "");
                ttsData.setVoiceCallTtsData(callTtsData);
                ttsPlayer.play(ttsData, false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Told once the previous answer has stopped; see stopPreChat.
     */
    public interface StopListener {
        void onStop();
    }

    /**
     * Returns null before getOrCreate has run for this Activity class.
     */
    public static ChatDataUtil getInstance(Activity activity) {
        return (ChatDataUtil) instances.get(activity.getClass().getName());
    }

    public static synchronized ChatDataUtil getOrCreate(Activity activity) {
        // Synchronized so two callers cannot both create an instance for the same class name.
        if (!instances.containsKey(activity.getClass().getName())) {
            instances.put(activity.getClass().getName(), new ChatDataUtil());
        }
        return (ChatDataUtil) instances.get(activity.getClass().getName());
    }

    // 移除当前页面的聊天工具实例引用
    public synchronized void removeInstance(Activity activity) {
        if (!instances.isEmpty()) {
            instances.remove(activity.getClass().getName());
        }
    }


    /**
     * Must be called before any method that reads the adapter, list, loading view or fragment.
     */
    public void bindViews(ChatAdapter adapter, RecyclerView chatListRv, LinearLayout loadingView, HomeFragment homeFragment) {
        this.adapter = adapter;
        this.recyclerView = chatListRv;
        this.loadingView = loadingView;
        this.homeFragment = homeFragment;
    }

    // 在主线程刷新整个列表
    public void refreshAdapter() {
        // Posted so the full refresh runs after the current layout pass; items changed in place
        // rely on it to show.
        if (recyclerView != null) {
            recyclerView.post(this::refreshAdapterNow);
        }
    }

    public void notifyItemChangedAt(int position) {
        List<ChatData> items = adapter.getItems();
        // Positions outside the current list are ignored; the check runs now, the notify later on
        // the list's queue.
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.post(() -> notifyItemChangedNow(position));
        }
    }

    public final void removeLoadingItem(List list) {
        // Removes only a trailing loading item. The list must not be empty, which every caller
        // checks first.
        Object toRemove = list.get(list.size() - 1);
        if (toRemove instanceof ChatLoadingData) {
            list.remove(toRemove);
        }
    }

    private void scrollItemIntoViewNow(int position) {
        scrollItemIntoView(position);
    }

    /**
     * Rebinds the last row of the given list.
     */
    public static void notifyLastItemChanged(RecyclerView list) {
        list.getAdapter().notifyItemChanged(list.getAdapter().getItemCount() - 1);
    }

    private void scrollToLastItem(LinearLayoutManager manager) {
        // The large negative offset places the last item's top far above the view, so the layout
        // shows its end even when the item is taller than the screen.
        manager.scrollToPositionWithOffset(adapter.getItemCount() - 1, -200000);
        homeFragment.imageCloseView.setVisibility(View.GONE);
    }

    /**
     * Computes the difference with move detection on the calling thread, then installs the new
     * list before dispatching, so the adapter binds against the new items. Without a list view
     * nothing changes, not even the adapter's items.
     */
    public void dispatchDiff(List newItems, List oldItems) {
        if (recyclerView == null) {
            return;
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ChatDiffCallback(oldItems, newItems), true);
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

    public final synchronized void removeLoadingContent() {
        if (adapter == null || adapter.getItemCount() < 1) {
            return;
        }
        int index = adapter.getItemCount() - 1;
        Object lastItem = adapter.getItems().get(index);

        // Empties the last answer's sub-items, as a sensitive reply does before its notice is
        // typed.
        if (lastItem instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) adapter.getItems().get(index);
            if (CollectionUtils.isEmpty(leftData.data)) {
                return;
            }

            leftData.data.clear();
            refreshAdapter();
        }
    }

    public void scrollToBottom() {
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Skipped during layout or animation, when AppConfig locks scrolling, or when scrollState
        // is above 1.
        if (recyclerView.isComputingLayout() || recyclerView.isAnimating() || AppConfig.getConfig().scrollLocked) {
            return;
        }

        if (scrollState > 1) {
            return;
        }
        recyclerView.post(() -> scrollToLastItem(manager));
    }

    /**
     * Counts answers that are neither errored nor sensitive and user items that are not errored;
     * user items are checked against the instance-wide isSensitive flag, not their own.
     */
    public int countNonErrorRightAndLeft() {
        List<Object> res = new ArrayList<>();
        if (adapter != null) {
            for (Object obj : adapter.getItems()) {
                if (obj instanceof ChatRecommendTextData) {
                    continue;
                }
                if (obj instanceof ChatLeftData) {
                    final ChatData data = (ChatData) obj;
                    if (!data.isError && !data.isSensitive) {
                        res.add(data);
                    }
                } else if (obj instanceof ChatRightData) {
                    final ChatData data = (ChatData) obj;
                    if (!data.isError && !isSensitive) {
                        res.add(data);
                    }
                }
            }
        }
        return res.size();
    }

    /**
     * Counts items other than loading, recommendation and VIP items; 0 without an adapter.
     */
    public int countExcludingLoadingAndRecommend() {
        if (adapter == null) {
            return 0;
        }

        long count;
        if (Build.VERSION.SDK_INT >= 24) {
            count = adapter.getItems().stream()
                    .filter(ChatDataUtil::isLoadingItem)
                    .count();
        } else {
            count = 0L;

            if (adapter != null) {
                for (Object item : adapter.getItems()) {
                    if (!(item instanceof ChatLoadingData || item instanceof ChatRecommendTextData || item instanceof ChatOpenVipData)) {
                        ++count;
                    }
                }
            }
        }
        return (int) count;
    }

    public int getItemCount2() {
        ChatAdapter homeChatAdapter1 = adapter;
        if (homeChatAdapter1 != null) {
            return homeChatAdapter1.getItemCount();
        }
        return 0;
    }

    /**
     * Counts the sub-rows of the last answer's inner list, which works only while that row's view
     * holder exists; otherwise 0.
     */
    public int getLastItemTextCount() {
        int childCount = adapter.getItemCount();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(childCount - 1);
        if (holder != null && holder instanceof ChatLeftAdapter.LeftViewHolder) {
            RecyclerView inner = ((ChatLeftAdapter.LeftViewHolder) holder).innerRecycler;
            if (inner != null && inner.getAdapter() != null) {
                return inner.getAdapter().getItemCount();
            }
        }
        return 0;
    }

    /**
     * Rebinds the last row of the inner list of the answer at index, so growing text is redrawn;
     * rows without a LeftViewHolder on screen are skipped.
     */
    public void scrollItemIntoView(int index) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);

        if (!(holder instanceof ChatLeftAdapter.LeftViewHolder)) {
            return;
        }

        final RecyclerView inner = ((ChatLeftAdapter.LeftViewHolder) holder).innerRecycler;
        if (inner.getAdapter() != null) {
            inner.post(() ->

                    notifyLastItemChanged(inner));
        }
    }

    // 停止流式接收、取消请求并结束两条数据流
    public void stopStreaming() {
        // isStopped is set first so callbacks from the cancelled calls skip their error handling.
        isStopped = true;
        isStopping = false;
        stopRemoteStream();

        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }

        if (streamCall != null) {
            streamCall.cancel();
        }
        if (passiveCall != null) {
            passiveCall.cancel();
        }
        if (stopSubject != null) {
            stopSubject.onNext(true);
        }

        // Disposing before completing keeps doOnComplete from running, so finishStreamA and
        // finishStreamB are skipped; the idle flags and the error state are set here instead.
        if (disposableA != null && !disposableA.isDisposed()) {
            disposableA.dispose();
            try {
                streamSubjectA.onComplete();
            } catch (Exception ignore) {

            }

        }
        if (disposableB != null && !disposableB.isDisposed()) {
            disposableB.dispose();
            try {
                streamSubjectB.onComplete();
            } catch (Exception ignore) {

            }
        }

        isStreamAIdle = true;
        isStreamBIdle = true;

        homeFragment.showRegenerateButton();
        // Without a login requirement the answer ends in the error state, which also runs
        // finishStream.
        if (!homeFragment.isLoginRequired) {
            showStreamErrorState();
        }
        // Reported as an active stop with a fixed ctid value.
        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "stop_active");
        params.put("ctid", "65940acff94777010aa6b796");
        Analytics.getInstance().trackClickWithParams("detail", params);
    }

    /**
     * Sets isEdit on scribble and welcome items in place; the copy only gives the loop its length.
     */
    public void setEditMode(Boolean isEdit) {
        List<ChatData> oldItems = new ArrayList<>(adapter.getItems());
        List<ChatData> newItems = adapter.getItems();

        for (int i = oldItems.size() - 1; i >= 0; i--) {
            ChatData data = newItems.get(i);
            if (data instanceof ChatScribleData) {
                ((ChatScribleData) data).isEdit = isEdit;
            }
            if (data instanceof HomeWelcomeData) {
                ((HomeWelcomeData) data).isEdit = isEdit;
            }
        }

        // Full refresh, then the list returns to its top.
        adapter.notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Builds copy text from an answer: text as is, then each image url and code result on its own
     * line, with ChatTextUtils.removeNumberLinks applied to the whole result.
     */
    public String buildCopyText(ChatLeftData chatLeftData) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(chatLeftData.data)) {
            for (Object obj : chatLeftData.data) {
                ChatLeftData piece = (ChatLeftData) obj;
                if (piece == null) {
                    continue;
                }
                if (piece instanceof ChatTextData) {
                    sb.append(piece.text);
                } else if (piece instanceof ChatImgData) {
                    sb.append(piece.imgUrl + "\n");
                } else if (piece instanceof ChatCodeData) {
                    sb.append(piece.codeResult + "\n");
                }
            }
        }
        String s = sb.toString();
        s = ChatTextUtils.removeNumberLinks(s);
        return s;
    }

    /**
     * Collects plain text only. Code and table sub-items are skipped; while streaming, a block's
     * characters collect in the sub-item its opening fence started, so skipping that one sub-item
     * drops the whole block.
     */
    public String buildTextOnly(ChatLeftData chatLeftData) {
        StringBuilder sb = new StringBuilder();
        if (chatLeftData == null || CollectionUtils.isEmpty(chatLeftData.data)) {
            return sb.toString();
        }
        for (Object obj : chatLeftData.data) {
            ChatLeftData piece = (ChatLeftData) obj;
            if (piece == null) {
                continue;
            }
            if (piece instanceof ChatTextData) {
                if (!((ChatTextData) piece).isCodeBlockStart
                        && !((ChatTextData) piece).isTableBlockStart) {
                    sb.append(piece.text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Marks the current question and answer as failed after a stop or network failure, then ends
     * the answer as an error. Unlike showStreamErrorState, an answer already under way always gets
     * a new tip.
     */
    public final void showStopError(String error) {
        if (adapter.getItemCount() <= 0) {
            return;
        }
        int index = adapter.getItemCount() - 1;
        Object lastItem = adapter.getItems().get(index);

        if (!CollectionUtils.isEmpty(pendingRightData)) {
            for (Object pd : pendingRightData) {
                ChatRightData prd = (ChatRightData) pd;
                prd.isError = true;
            }
        }

        // Before any answer item exists, the loading item makes way for a new error answer.
        if (lastItem instanceof ChatLoadingData) {
            messageId = "";
            ChatTextData text = new ChatTextData();
            text.messageId = messageId;
            text.isError = true;
            // Online shows the termination notice, offline the busy notice.
            text.text = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())
                    ? "\n\n^本次回答已被终止~"
                    : "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
            text.isEnd = true;
            appendText(text, false);
        } else if (lastItem instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastItem;
            leftData.isError = true;

            if (!CollectionUtils.isEmpty(leftData.data)) {
                Object lastPiece = leftData.data.get(leftData.data.size() - 1);
                if (lastPiece instanceof ChatAlltoolsData) {
                    ChatAlltoolsData data = (ChatAlltoolsData) lastPiece;
                    data.loadingType = 0;
                    data.isEnd = true;
                    data.isError = true;
                } else if (lastPiece instanceof ChatTextData) {
                    ChatTextData textData = (ChatTextData) lastPiece;
                    textData.isEnd = true;
                } else if (lastPiece instanceof ChatCodeData) {
                    ChatCodeData codeData = (ChatCodeData) lastPiece;
                    codeData.isError = true;
                } else if (lastPiece instanceof ChatLeftData) {
                    ChatLeftData data = ((ChatLeftData) lastPiece);
                    data.isError = true;
                } else if (lastPiece instanceof ChatImgData) {
                    ChatImgData data = (ChatImgData) lastPiece;
                    data.isError = true;
                }
            }
            ChatTextData data = new ChatTextData();
            data.messageId = messageId;
            data.isEnd = true;
            data.text = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())
                    ? "^本次回答已被终止~"
                    : "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
            data.isError = true;
            data.isErrorTip = true;
            // isStart true ends the previous text sub-item, so the tip is its own sub-item.
            appendText(data, true);
        }
        finishStream(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "stream_error");
        params.put("ctid", chatId);
        params.put("extra", error);
        // Reported only when the user did not stop the answer.
        if (!isStopped) {
            Analytics.getInstance().trackPageView("detail", params);
        }
    }

    /**
     * Like showStopError without the report, except that a tip is not added when the last sub-item
     * already is one, and a multi-search card is closed too.
     */
    public final void showStreamErrorState() {
        if (adapter.getItemCount() <= 0) {
            return;
        }
        int index = adapter.getItemCount() - 1;
        Object lastItem = adapter.getItems().get(index);

        if (!CollectionUtils.isEmpty(pendingRightData)) {
            for (Object pd : pendingRightData) {
                ChatRightData prd = (ChatRightData) pd;
                prd.isError = true;
            }
        }

        if (lastItem instanceof ChatLoadingData) {
            messageId = "";
            ChatTextData text = new ChatTextData();
            text.messageId = messageId;
            text.isError = true;
            text.text = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())
                    ? "\n\n^本次回答已被终止~"
                    : "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
            text.isEnd = true;
            appendText(text, false);
        } else if (lastItem instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastItem;
            leftData.isError = true;

            boolean needTip;
            if (!CollectionUtils.isEmpty(leftData.data)) {
                Object lastPiece = leftData.data.get(leftData.data.size() - 1);
                if (lastPiece instanceof ChatAlltoolsData) {
                    ChatAlltoolsData data = (ChatAlltoolsData) lastPiece;
                    data.loadingType = 0;
                    data.isEnd = true;
                    data.isError = true;
                }

                if (lastPiece instanceof ChatAlltoolsDataNew) {
                    ChatAlltoolsDataNew data = (ChatAlltoolsDataNew) lastPiece;
                    data.loadingType = 1;
                    data.isEnd = true;
                    data.isError = true;
                    needTip = true;
                } else if (lastPiece instanceof ChatTextData) {
                    ChatTextData textData = (ChatTextData) lastPiece;
                    textData.isEnd = true;
                    // Avoids a second tip when the answer already ends with one.
                    needTip = !textData.isErrorTip;
                } else {
                    if (lastPiece instanceof ChatCodeData) {
                        ((ChatCodeData) lastPiece).isError = true;
                    } else if (lastPiece instanceof ChatLeftData) {
                        ((ChatLeftData) lastPiece).isError = true;
                    }
                    needTip = true;
                }
            } else {
                needTip = true;
            }
            if (needTip) {
                ChatTextData data = new ChatTextData();
                data.messageId = messageId;
                data.isEnd = true;
                data.text = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())
                        ? "^本次回答已被终止~"
                        : "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
                data.isError = true;
                data.isErrorTip = true;
                appendText(data, true);
            }
        }
        finishStream(true);

    }

    // 将最后一条回答标记为出错，必要时在其内容末尾追加终止提示
    public final void sendErrorTip() {
        // Runs from stopPreChat. Items change in place with no adapter notification, so they show
        // on the next refresh; nothing happens unless the last item is an answer with sub-items.
        if (adapter.getItemCount() <= 0) {
            return;
        }

        int index = adapter.getItemCount() - 1;
        Object lastItem = adapter.getItems().get(index);

        if (lastItem instanceof ChatLeftData) {
            ChatLeftData leftData = (ChatLeftData) lastItem;
            leftData.isError = true;
            if (!CollectionUtils.isEmpty(leftData.data)) {
                Object lastPiece = leftData.data.get(leftData.data.size() - 1);
                boolean needTip;
                if (lastPiece instanceof ChatAlltoolsData) {
                    ChatAlltoolsData data = (ChatAlltoolsData) lastPiece;
                    data.loadingType = 0;
                    data.isEnd = true;
                    data.isError = true;
                    needTip = true;
                } else if (lastPiece instanceof ChatTextData) {
                    ChatTextData data = (ChatTextData) lastPiece;
                    data.isEnd = true;
                    needTip = !data.isErrorTip;
                } else {
                    if (lastPiece instanceof ChatCodeData) {
                        ((ChatCodeData) lastPiece).isError = true;
                    } else if (lastPiece instanceof ChatLeftData) {
                        ((ChatLeftData) lastPiece).isError = true;
                    }
                    needTip = true;
                }
                if (needTip) {
                    ChatTextData tip = new ChatTextData();
                    tip.messageId = messageId;
                    tip.isEnd = true;
                    tip.text = NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())
                            ? "^本次回答已被终止~"
                            : "\n\n^智启正在忙碌中，可能回复不及时，您可以稍后再问我~";
                    tip.isError = true;
                    tip.isErrorTip = true;
                    leftData.data.add(tip);
                }
            }
        }
    }

    /**
     * Ends the current answer. Every call marks the last item ended, resets the scroll state and
     * idle flags, drops stream B and signals the end of speech; error false also hides the loading
     * view and clears the stored request.
     */
    public final void finishStream(boolean error) {
        AppConfig.streamDelay = 13;
        if (!error) {
            loadingView.setVisibility(View.GONE);
            homeFragment.backupRequestParam = null;
        }
        Logger2.info("ChatDataUtil", "结果" + error);
        // No vibration for an answer that asked for location.
        if (!isRetried) {
            AppUtils.vibrate(AppContext.getInstance().getContext());
        }
        // The list must not be empty; its last item is cast to ChatData.
        ChatData chatData = (ChatData) adapter.getItems().get(adapter.getItemCount() - 1);
        chatData.isEnd = true;
        if (isFirstStream) {
            homeFragment.imageUrl = null;

            if (homeFragment != null && homeFragment.fileUploadManager != null) {
                homeFragment.fileUploadManager.cancelAll();
            }

        }

        isStopping = false;
        // Sensitive, stopped or failed answers only refresh with the sensitive flag; only a normal
        // end reaches the VIP item or recommendations.
        if (isSensitive || isStopped || error) {
            chatData.isSensitive = isSensitive;
            refreshAdapter();
        } else {
            // If the user scrolled away, the last item is pinned at its current top and
            // stackFromEnd turned off, so new items stop pulling the view down.
            if (scrollState > 1) {

                int childIndex = adapter.getItemCount() - 1;
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                View view = lm.findViewByPosition(childIndex);
                int oldOffset = view == null ? 0 : view.getTop();
                lm.scrollToPositionWithOffset(adapter.getItemCount() - 1, oldOffset);
                lm.setStackFromEnd(false);

            }
            refreshAdapter();

            if (currentData != null) {
                try {

                    // The VIP item takes the place of recommendations, and an answer that asked
                    // for location gets no recommendations.
                    if (needVipPrompt) {
                        adapter.getItems().add(new ChatOpenVipData());
                        refreshAdapter();
                        AppConfig.getConfig().showVipPrompt = false;
                        scrollToBottom();
                    } else if (!isRetried) {
                        requestRecommend(currentData.getConversation_id());
                    }
                } catch (Exception ignore) {

                }
            }
        }

        // An empty text with status finish tells the player the answer is over.
        playTts("", "finish");
        scrollState = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("ct", "stream_search_finish");
        params.put("ctid", chatId);
        params.put("pds", "index_glm4");
        Analytics.getInstance().trackPageView("detail", params);
        isStreamAIdle = true;
        isStreamBIdle = true;
        // Clearing stream B lets the next answer's first text part start a new one.
        streamSubjectB = null;
    }

    // 记录流式错误详情到日志和埋点分析
    public final void logStreamErrorDetail(ChatLeftData data) {
        // Logs the snapshot and reports its error code and message when it has a last_error.
        Logger2.info("ChatDataUtil", JsonUtils.toJson(data));
        Map<String, String> params = new HashMap<>();
        params.put("ct", "stream_search_error");
        params.put("ctid", chatId);
        if (data.getLast_error() != null) {
            params.put("ctvl", "" + data.getLast_error().getError_code());
            params.put("extra", data.getLast_error().getErr_msg());
        }
        Analytics.getInstance().trackPageView("detail", params);
    }

    // 记录流式处理中的错误异常日志
    public static void logStreamError(Throwable error) {
        // Shared by stream A's error handler; the error is only logged.
        Logger2.error("ChatDataUtil", "Error occurred: " + error.getMessage(), error);
    }

    /**
     * Called from doOnComplete, already on the main thread; posting moves finishStreamA to a later
     * turn of the loop.
     */
    private void resetStreamA() {
        new MainThreadRunner(() -> {
            finishStreamA();
        }).post();
    }

    /**
     * Marks stream A idle. If stream B is idle too, the error message, if any, is shown and the
     * answer ends with hasError; otherwise stream B is still typing and ends the answer through
     * finishStreamB, and only the message is shown now unless the user stopped.
     */
    private void finishStreamA() {
        Logger2.info("ChatDataUtil", "handleDataStreamA: 结束");
        isStreamAIdle = true;
        if (isStreamIdle()) {
            if (!TextUtils.isEmpty(errorMessage)) {
                showErrorTip(errorMessage);
            }
            finishStream(hasError);
        } else {
            if (!TextUtils.isEmpty(errorMessage)) {
                if (!isStopped) {
                    showErrorTip(errorMessage);
                }
            }
        }
    }


}
