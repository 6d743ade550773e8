/*
 * Drives a chat-agent screen whose content is a web page and whose native chrome changes with the
 * page's current mode. Calls from the page arrive through callNative, are moved onto the UI
 * thread, and any topic_page they carry becomes currentChatMode, which updateChatModeView maps to
 * a title, input bar and suggestion layout. A school grade is fetched from the server when the
 * view is created and on each resume, shown in gradeText and pushed to the page with
 * sendGradeSelected. The grade dialog's choice is saved to the server before the UI follows it.
 * refreshMenu builds one of three popup menus into a single reused PopupWindow.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.haipai.ResHaipaiGrade;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.dialog.GradeSelectDialog;
import com.torrator.qingyan.history.ZhiqiAgentHistoryDialogFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.MainHandler;
import app.util.ModelIdMatcher;
import app.util.ShortcutCompat;
import app.util.ToastUtils;
import app.util.WindowUtils;
import logging.Logger2;
import app.home.NetworkUtils;
import app.home.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds on ChatGLMIntelligentAgentFragment, reusing its views and mode fields such as
 * currentChatMode, callPanelOpen and suggestionList, and overrides its layout, menu, back-button
 * and title behaviour.
 */
public class HaiPaiChatGLMIntelligentAgentFragment extends ChatGLMIntelligentAgentFragment {

    //作文
    public String writingHomeType = "writting_home";
    //作文 范文
    public String writingExampleChatType = "writting_example_chat";
    //作文 评价
    public String writingEvaluateChatType = "writting_evaluate_chat";
    //泛读
    public String readingHomeType = "reading_home";
    //泛读 聊天ui
    public String readingChatType = "reading_chat";

    /**
     * Called from callNative, which runs on the WebView's JavaScript bridge thread rather than the
     * main thread; views may only be touched on the main thread, so the work is queued with
     * runOnUiThread. The arguments reach handleJsonSection in swapped order: param becomes its
     * JSON text and actionName its section name. callNative has already checked that getActivity()
     * is non-null before this runs.
     */
    public final void doSomeThingWithUiThread(String actionName, String param) {
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(() -> {
            handleJsonSection(param, actionName);
        });
    }

    /**
     * Parses the first argument as JSON. When the second argument is english_topic_section or
     * normal_topic_section, it copies topic_page into currentChatMode and relayouts. Any other
     * section name is parsed and then ignored. Malformed JSON is logged and swallowed, so a bad
     * message never changes the screen. Example: ('{"topic_page":"reading_home"}',
     * 'normal_topic_section') sets the mode to reading_home and shows the 拓展阅读 home title.
     */
    private void handleJsonSection(String action, String topics) {
        try {
            JSONObject jsonObject = new JSONObject(action);
            if (TextUtils.equals(topics, "english_topic_section")) {
                String topicPage = jsonObject.optString("topic_page", "");
                // optString with an empty fallback returns "" both when the key is absent and when
                // its value is empty, so this single check covers both, and the mode is left
                // untouched.
                if (TextUtils.isEmpty(topicPage)) {
                    Logger2.e("HaiPaiChatGLMIntelligentAgentFragment", "failed to deal english_topic_section, because topic_page is empty.");
                    return;
                }
                currentChatMode = topicPage;
                updateChatModeView();
            } else if (TextUtils.equals(topics, "normal_topic_section")) {
                String topicPage = jsonObject.optString("topic_page", "");
                if (TextUtils.isEmpty(topicPage)) {
                    Logger2.e("HaiPaiChatGLMIntelligentAgentFragment", "failed to deal english_topic_section, because topic_page is empty.");
                    return;
                }
                currentChatMode = topicPage;
                updateChatModeView();
            }
        } catch (Exception e) {
            Logger2.e("HaiPaiChatGLMIntelligentAgentFragment", "failed to deal , JSONObject：" + e);
        }
    }

    /**
     * Entry point for the web page. Invalid calls stop here before either the local handling or
     * the parent's handling runs: an empty action, a missing activity, or a released activity. For
     * valid calls the section handling is only queued to the UI thread, while super.callNative
     * runs at once on the calling thread. The parent may therefore act on the same message before
     * currentChatMode is updated.
     */
    @JavascriptInterface
    @Override
    public void callNative(String action, String topics) {
        Logger2.i("HaiPaiChatGLMIntelligentAgentFragmentjsCallNative: event:" + action + ",  param =" + topics);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (getActivity() == null) {
            Logger2.w("HaiPaiChatGLMIntelligentAgentFragment failed to handle callNative:" + action + ", because context is null.");
            return;
        }
        if (ActivityChecker.isReleased(getActivity())) {
            Logger2.e("HaiPaiChatGLMIntelligentAgentFragment", "failed to doEnglishTopicSection, because activity is released.");
            return;
        }
        doSomeThingWithUiThread(action, topics);
        super.callNative(action, topics);
    }

    /**
     * Compares currentChatMode against each known mode in turn and applies the first match, so
     * branch order matters if two of the inherited mode fields hold the same string. A mode that
     * matches nothing leaves every view as it was. Each title branch sets callPanelOpen before
     * calling a showTitle helper, because those helpers read it to decide whether suggestionList
     * is shown.
     */
    @Override
    public void updateChatModeView() {
        if (TextUtils.equals(currentChatMode, "chinese_composition_home")) {
            callPanelOpen = false;
            // 语文作文
            showTitleNoRight("语文作文", true);
        } else if (TextUtils.equals(currentChatMode, "chinese_composition_chat")) {
            // The three chinese_composition chat modes open the suggestion panel. The
            // reading-analysis and extended-reading chat modes keep it closed.
            callPanelOpen = true;
            // 写作思路
            showTitleOnly("写作思路");
        } else if (TextUtils.equals(currentChatMode, "chinese_composition_example")) {
            callPanelOpen = true;
            // 作文范文
            showTitleOnly("作文范文");
        } else if (TextUtils.equals(currentChatMode, "chinese_composition_evaluation")) {
            callPanelOpen = true;
            // 作文评价
            showTitleOnly("作文评价");
        } else if (TextUtils.equals(currentChatMode, "reading_analysis_home")) {
            callPanelOpen = false;
            // 阅读分析
            showTitleNoRight("阅读分析", true);
        } else if (TextUtils.equals(currentChatMode, "reading_analysis_chat")) {
            callPanelOpen = false;
            // 阅读分析
            showTitleOnly("阅读分析");
        } else if (TextUtils.equals(currentChatMode, writingHomeType)) {
            callPanelOpen = false;
            // 英语作文
            showTitleNoRight("英语作文", true);
        } else if (TextUtils.equals(currentChatMode, writingExampleChatType)) {
            callPanelOpen = true;
            // 作文范文
            showTitleOnly("作文范文");
        } else if (TextUtils.equals(currentChatMode, writingEvaluateChatType)) {
            callPanelOpen = true;
            // 作文评价
            showTitleOnly("作文评价");
        } else if (TextUtils.equals(currentChatMode, readingHomeType)) {
            // 泛读
            callPanelOpen = false;
            showTitleNoRight("拓展阅读", true);
        } else if (TextUtils.equals(currentChatMode, readingChatType)) {
            // 泛读 聊天
            callPanelOpen = false;
            showTitleOnly("拓展阅读");
        } else if (TextUtils.equals(currentChatMode, chatModeCache)) {
            // This branch and the firstRoute branch below set each view directly instead of using
            // a helper. Here the page's bottom area is hidden and the input bar shown. The
            // firstRoute branch does the opposite and also hides suggestionList.
            dispatchWebEvent("hiddeHaipaiBottomArea", "yes");
            setInputBarVisible(true);
            titleView.setVisibility(View.GONE);
            layoutKnowledgeHint.setVisibility(View.VISIBLE);
            gradeSelectLayout.setVisibility(View.GONE);
            promptTitleView.setVisibility(View.VISIBLE);
            // setBackgroundStyle exists only on HaiPaiChatPagerActivity, so every layout path
            // guards the cast with this check.
            if (isHaiPaiChatPagerActivity()) {
                ((HaiPaiChatPagerActivity)getActivity()).setBackgroundStyle(false, false);
            }
        } else if (TextUtils.equals(currentChatMode, firstRoute)) {
            dispatchWebEvent("hiddeHaipaiBottomArea", "no");
            setInputBarVisible(false);
            titleView.setVisibility(View.GONE);
            layoutKnowledgeHint.setVisibility(View.VISIBLE);
            gradeSelectLayout.setVisibility(View.GONE);
            suggestionList.setVisibility(View.GONE);
            promptTitleView.setVisibility(View.VISIBLE);
            if (isHaiPaiChatPagerActivity()) {
                ((HaiPaiChatPagerActivity)getActivity()).setBackgroundStyle(false, false);
            }
        } else if (TextUtils.equals(currentChatMode, chatPageTitle)) {
            // Shows a forward arrow beside the header text. The night icon is chosen from the
            // application's current night-mode state.
            forumArrowView.setVisibility(View.VISIBLE);
            int icon = R.drawable.icon_title_forward;
            if (DarkModeUtils.isNightModeActive(AMApplication.getInstance())) {
                icon = R.drawable.icon_title_forward_dark;
            }
            headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);

            layoutKnowledgeHint.setVisibility(View.VISIBLE);
            gradeSelectLayout.setVisibility(View.GONE);
            // Only assistants matching this model hide the suggestion list here. For any other
            // assistant, its visibility stays as the previous mode left it.
            if (ModelIdMatcher.isModel68062e(assistantId)) {
                suggestionList.setVisibility(View.GONE);
            }

            if (isHaiPaiChatPagerActivity()) {
                ((HaiPaiChatPagerActivity)getActivity()).setBackgroundStyle(false, false);
            }
        } else if (TextUtils.equals(currentChatMode, defaultTitle)) {
            // Returns to the home layout. resetToHomeLayout does not touch the right-hand title
            // actions or moreLayout, so the two matched models turn them back on here, and other
            // assistants keep whatever state they had.
            resetToHomeLayout();
            if (ModelIdMatcher.isModel68062e(intelligentAgent.getAssistant_id()) || ModelIdMatcher.isModel6899a6(intelligentAgent.getAssistant_id())) {
                rootView.findViewById(R.id.layout_title_right).setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(currentChatMode, locationCache)) {
            // The last four modes use showTitleWithFlags. The first two show both the knowledge
            // hint and the more button; the last two hide both.
            showTitleWithFlags("相似题讲解", true, true);
        }
        else if (TextUtils.equals(currentChatMode, fourthRoute)) {
            showTitleWithFlags("AI 精讲", true, true);
        }
        else if (TextUtils.equals(currentChatMode, agentStatus)) {
            showTitleWithFlags("名人对话", false, false);
        }
        else if (TextUtils.equals(currentChatMode, welcomeCache)) {
            showTitleWithFlags("地域分析", false, false);
        }
    }

    /**
     * Chat-page layout: the input bar is visible, the grade selector and bottom title are hidden,
     * and the right-hand title actions are shown while moreLayout is hidden. The given text goes
     * into promptTitleView. Suggestions follow callPanelOpen, so callers must set that field
     * first.
     */
    public final void showTitleOnly(String title){
        setInputBarVisible(true);
        titleView.setVisibility(View.GONE);
        gradeSelectLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_title_right).setVisibility(View.VISIBLE);
        layoutKnowledgeHint.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        promptTitleView.setVisibility(View.VISIBLE);
        promptTitleView.setText(title);

        suggestionList.setVisibility(callPanelOpen?View.VISIBLE:View.GONE);

        if(isHaiPaiChatPagerActivity()){
            ((HaiPaiChatPagerActivity) getActivity()).setBackgroundStyle(false,false);
        }
    }

    /**
     * Home-page layout. It is like showTitleOnly, but hides the input bar and the right-hand title
     * actions, and leaves layoutKnowledgeHint and moreLayout as they were. isShowBackground
     * becomes the activity's second background flag; every caller in updateChatModeView passes
     * true.
     */
    public final void showTitleNoRight(String title,boolean isShowBackground){
        setInputBarVisible(false);
        titleView.setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_title_right).setVisibility(View.GONE);
        gradeSelectLayout.setVisibility(View.GONE);
        promptTitleView.setVisibility(View.VISIBLE);
        promptTitleView.setText(title);
        suggestionList.setVisibility(callPanelOpen?View.VISIBLE:View.GONE);

        if(isHaiPaiChatPagerActivity()){
            ((HaiPaiChatPagerActivity) getActivity()).setBackgroundStyle(false,isShowBackground);
        }
    }

    /**
     * @param isShowLeft 是否展示图片
     * @param isShowRight 是否展示 更多
     */
    public final void showTitleWithFlags(String title,boolean isShowLeft, boolean isShowRight){
        // Same frame as showTitleOnly, except that the knowledge hint and the more button follow
        // the two flags. The suggestion list is always hidden, whatever callPanelOpen holds.
        setInputBarVisible(true);
        titleView.setVisibility(View.GONE);
        gradeSelectLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_title_right).setVisibility(View.VISIBLE);
        layoutKnowledgeHint.setVisibility(isShowLeft?View.VISIBLE:View.GONE);
        moreLayout.setVisibility(isShowRight?View.VISIBLE:View.GONE);
        promptTitleView.setVisibility(View.VISIBLE);
        promptTitleView.setText(title);
        suggestionList.setVisibility(View.GONE);

        if(isHaiPaiChatPagerActivity()){
            ((HaiPaiChatPagerActivity) getActivity()).setBackgroundStyle(false,false);
        }
    }

    /**
     * Puts the screen back in the agent's home state. It clears currentMode, isGoChatPage,
     * callPanelOpen and inputHint, and tells the page to hide its bottom area. It shows the bottom
     * title view and grade selector, and hides the prompt title, header arrow, knowledge hint and
     * suggestions. This is the only layout path here that passes true as the first background
     * flag.
     */
    public void resetToHomeLayout() {
        dispatchWebEvent("hiddeHaipaiBottomArea", "yes");
        currentMode = "";
        // 重置信息
        isGoChatPage = false;
        callPanelOpen = false;
        bottomRelativeLayout.setVisibility(View.GONE);
        // 底部header title 展示
        titleView.setVisibility(View.VISIBLE);
        layoutKnowledgeHint.setVisibility(View.GONE);

        suggestionList.setVisibility(View.GONE);
        setInputBarVisible(true);

        promptTitleView.setVisibility(View.GONE);
        forumArrowView.setVisibility(View.GONE);
        headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        gradeSelectLayout.setVisibility(View.VISIBLE);
        inputHint = "";

        if (isHaiPaiChatPagerActivity()) {
            ((HaiPaiChatPagerActivity) getActivity()).setBackgroundStyle(true,false);
        }
    }

    /**
     * When the device turns to landscape, an open grade dialog is closed and reopened after 300 ms
     * so it is laid out again. The null and lifecycle checks prevent the delayed work from being
     * scheduled against a missing view or a released activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtils.isLandscape(getContext())) {
            if(gradeSelectLayout==null){
                return;
            }

            if(ActivityChecker.isReleased(getActivity())||isDetached()) {
                return;
            }

            // 重新打开已显示的年级对话框
            gradeSelectLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only a dialog that is still resumed is reopened. gradeDialog is cleared
                    // first, and performClick sends the request through the click listener and
                    // postGradeDialog. That path's executePendingTransactions flushes the
                    // dismissal, so the tag lookup no longer finds the old dialog. If gradeBean is
                    // null, the click only logs.
                    if (gradeDialog != null && gradeDialog.isResumed()) {
                        gradeDialog.dismiss();
                        gradeDialog = null;
                        gradeSelectLayout.performClick();
                    }
                }
            }, 300);
        }
    }

    /**
     * The home pages of the English writing, Chinese composition, reading analysis and extended
     * reading modes count as enabled whatever the parent would answer. Every other mode defers to
     * super.
     */
    @Override
    public boolean isAgentEnabled() {
        if (TextUtils.equals(currentChatMode, writingHomeType)
                || TextUtils.equals(currentChatMode, "chinese_composition_home")
                || TextUtils.equals(currentChatMode, "reading_analysis_home")) {
            return true;
        }
        if (TextUtils.equals(currentChatMode, readingHomeType)) {
            return true;
        }
        return super.isAgentEnabled();
    }

    @Override
    public void onClick(View v) {
        // Back button. On the agent tab it closes the activity. Otherwise it sends isEduHomePage
        // with an empty value to the web page. Without a network connection the activity is closed
        // instead of messaging the page.
        if (v.getId() == R.id.ll_back_btn) {
            if (isAgentTabSelected()) {
                getActivity().finish();
            } else {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    getActivity().finish();
                    return;
                }
                dispatchWebEvent("isEduHomePage","");
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Runs after the parent's title setup and overrides part of it. The grade selector is always
     * visible, with a day or night background. The header text is 14sp with no drawables and a 1dp
     * right margin. The forward arrow and knowledge hint are hidden, and the input hint is reset.
     */
    @Override
    public void updateTitleView(String assistantId) {
        super.updateTitleView(assistantId);
        gradeSelectLayout.setVisibility(View.VISIBLE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        forumArrowView.setVisibility(View.GONE);
        layoutKnowledgeHint.setVisibility(View.GONE);

        // The layout params are cast to MarginLayoutParams, so headerText's parent must supply
        // margin-aware params or this line throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerText.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dp2px(getActivity(), 1);
        headerText.setLayoutParams(layoutParams);
        if (DarkModeUtils.isNightModeActive(getContext())) {
            gradeSelectLayout.setBackgroundResource(R.drawable.bg_grade_select_night);
        } else {
            gradeSelectLayout.setBackgroundResource(R.drawable.bg_grade_select);
        }
        setInputHint("有什么问题 随时问我");
    }

    /**
     * Chooses among three popup menus, and the first true check wins. isCurrentTabMatched gives
     * the home menu, isRouteMatched the error-report menu, and anything else the reduced second
     * menu.
     */
    @Override
    public void refreshMenu() {
        if (isCurrentTabMatched()) {
            showWritingMenu();
        } else if (isRouteMatched()) {
            showErrorMenu();
        } else {
            showSecondMenu();
        }
    }

    /**
     * Last grade response from the server. It stays null until a request succeeds with a body, and
     * the grade selector opens the dialog only once it is set. updateHaiPaiGrade writes each saved
     * grade back into it.
     */
    public ResHaipaiGrade gradeBean;

    /**
     * Shows the current grade name. It is bound in onViewCreated and updated by the load, fallback
     * and save paths.
     */
    public TextView gradeText;
    public ImageView gradeIcon;
    /**
     * The dialog most recently shown. onConfigurationChanged reads it to decide whether to reopen
     * the dialog and clears it after dismissing.
     */
    public GradeSelectDialog gradeDialog;

    // 年级相关 开始
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Makes the stacked containers, the title bar and the WebView transparent so the host
        // activity's background shows through. The input bar, file area and AI statement keep the
        // theme background colour, so they stay opaque over it.
        super.onViewCreated(view, savedInstanceState);
        rootView.findViewById(R.id.layout_home_root).setBackgroundColor(Color.TRANSPARENT);
        blurView.setBackgroundColor(Color.TRANSPARENT);
        keyboardLayout.setBackgroundColor(Color.TRANSPARENT);

        rootView.findViewById(R.id.layout_content).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.layout_content2).setBackgroundColor(Color.TRANSPARENT);

        rootView.findViewById(R.id.coordinatorLayout).setBackgroundColor(Color.TRANSPARENT);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both the wrapper and the inner WebView are cleared, since each draws its own background.
        webView.getWebView().setBackgroundColor(Color.TRANSPARENT);

        inputBarLayout.setBackgroundColor(getResources().getColor(R.color.background));
        fileOperateLayout.setBackgroundColor(getResources().getColor(R.color.background));

        aiUsageStatementView.setBackgroundColor(getResources().getColor(R.color.background));
        // The grade views are looked up here, before loadHaiPaiGrade runs, because its callbacks
        // write to gradeText.
        gradeText = (TextView) rootView.findViewById(R.id.tv_grade);
        gradeIcon = (ImageView) rootView.findViewById(R.id.iv_grade);

        // Tapping the grade selector opens the grade dialog with the last server response. Before
        // any response has arrived, the tap only logs.
        gradeSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gradeBean != null) {
                    postGradeDialog(gradeBean);
                    return;
                }
                Logger2.w("-------返回 年级 bean = null");
            }
        });

        // The grade is loaded here and again in onResume, so the first display sends two requests.
        // Each resume with no saved grade opens the grade dialog unless one is already shown.
        loadHaiPaiGrade();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHaiPaiGrade();
    }

    public final void loadHaiPaiGrade() {
        // Requests the grade for assistantId. A non-null response is stored in gradeBean first, so
        // the selector can reopen the dialog later from it.
        AMServer.getHaiPaiGrade(assistantId, new AMRetrofitCallback<ResHaipaiGrade>() {
            @Override
            public void success(ResHaipaiGrade data) {
                handleGrade(data);
            }

            private void handleGrade(ResHaipaiGrade res) {
                Logger2.i("---- getHaiPaiGrade =" + res);
                if (res != null) {
                    // 设置数据
                    gradeBean = res;
                    // An empty grade or the literal "default" means no grade has been chosen. The
                    // assistant's default grade is shown and written into the response so the
                    // dialog starts on it, and then the dialog is opened. The page is not sent
                    // sendGradeSelected on this path; it hears of a grade only after the user
                    // picks one and the server saves it.
                    if (TextUtils.isEmpty(res.getGrade()) || TextUtils.equals(res.getGrade(), "default")) {
                        // 弹出年级对话框。
                        defaultPrompt = getDefaultGradeName();
                        res.setGrade(defaultPrompt);
                        gradeText.setText(defaultPrompt);
                        postGradeDialog(res);
                    } else {
                        // 选择了年级
                        dispatchWebEvent("sendGradeSelected", res.getGrade());
                        gradeText.setText(res.getGrade());
                        defaultPrompt = res.getGrade();
                    }
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                Logger2.i("---- getHaiPaiGrade  errorMsg=" + errorMsg);
                defaultPrompt = getDefaultGradeName();
                gradeText.setText(defaultPrompt);
                dispatchWebEvent("sendGradeSelected", defaultPrompt);
            }
        });
    }

    /**
     * Picks the fallback grade by assistant: 初二 for ids matched by isModel67f896, 初三 for those
     * matched by isModel689997, and 初一 for any other id.
     */
    public final String getDefaultGradeName() {
        if (ModelIdMatcher.isModel67f896(assistantId)) {
            return "初二";
        } else if (ModelIdMatcher.isModel689997(assistantId)) {
            return "初三";
        } else {
            return "初一";
        }
    }


    /**
     * Queues the dialog on the main thread rather than showing it at once, so the checks run when
     * it is about to appear, whether the call came from a network callback or a click. It returns
     * without showing if the activity is released or the fragment's state is saved, because a
     * fragment transaction committed after state is saved throws IllegalStateException.
     */
    public final void postGradeDialog(ResHaipaiGrade res) {
        MainHandler mainHandler = new MainHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if(ActivityChecker.isReleased(activity) || isStateSaved()) {
                    return;
                }
                FragmentManager fm = getChildFragmentManager();
                // show() commits its transaction asynchronously. Flushing pending transactions
                // first makes a dialog from an earlier, still pending show visible to the tag
                // lookup, so the loads from onViewCreated and onResume cannot open two dialogs.
                fm.executePendingTransactions();
                if (fm.findFragmentByTag("GradeSelectDialog") != null) {
                    return;
                }
                showGradeSelectDialog(res);
            }
        });
    }

    public final void showGradeSelectDialog(ResHaipaiGrade res) {
        // The tag must stay equal to the one postGradeDialog looks up. The dialog is kept in
        // gradeDialog for onConfigurationChanged, and picks are routed to onGradeSelected.
        gradeDialog = GradeSelectDialog.newInstance(res);
        gradeDialog.setOnGradeSelectedListener(this::onGradeSelected);
        gradeDialog.show(getChildFragmentManager(), "GradeSelectDialog");
    }

    /**
     * A null pick is ignored. Otherwise the pick is tracked and sent as JSON such as
     * {"grade":"初二","assistant_id":…}, and the UI changes only once the server accepts it. A JSON
     * error is logged and nothing is sent.
     */
    private void onGradeSelected(String grade) {
        if (grade != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("ct", "pie_grade_click");
            eventMap.put("ctvl", grade);
            eventMap.put("asid", assistantId);
            Analytics.getInstance().trackClickWithParams("", eventMap);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("grade", grade);
                jsonObject.put("assistant_id", assistantId);
                Logger2.i("----  call js  sendGradeSelected =" + jsonObject.toString());
                updateHaiPaiGrade(jsonObject.toString(), grade);
            } catch (Exception e) {
                Logger2.i("----  call js  sendGradeSelected Exception=" + e.getMessage());
            }
        }
    }

    /**
     * On success it updates the page, gradeText, defaultPrompt and gradeBean together. Within this
     * class gradeBean is set on this path, because the dialog only opens with gradeBean or with
     * the response just stored in it. On failure only a toast appears, and the old grade stays
     * everywhere.
     */
    public final void updateHaiPaiGrade(String params, String grade) {
        AMServer.updateHaiPaiGrade(params, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object data) {
                Logger2.i("---- updateHaiPaiGrade  success =" + data);
                dispatchWebEvent("sendGradeSelected", grade);
                gradeText.setText(grade);
                defaultPrompt = grade;
                gradeBean.setGrade(grade);
            }

            @Override
            public void failed(int code, String errorMsg) {
                Logger2.i("---- updateHaiPaiGrade  errorMsg=" + errorMsg);
                ToastUtils.showToastAsync("修改失败，请重试");
            }
        });
    }

    // 年级 相关结束
    public final void showWritingMenu() {
        // Home menu. The keyboard is hidden before the popup appears. The PopupWindow object is
        // reused across all three menus, but its content view is inflated fresh on each call, so
        // listeners from an earlier menu do not linger.
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());

        Context context = getContext();
        if (context == null) {
            return;
        }
        if (menuPopup == null) {
            menuPopup = new PopupWindow(context);
        }

        ViewGroup hangingItemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_layout_hai_pai_home, null);
        menuPopup.setContentView(hangingItemView);
        // The immersive full-screen flags are set on the popup's own content view because a
        // focusable popup is a separate window, and the activity's flags do not carry over to it.
        menuPopup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        final Drawable drawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        menuPopup.setBackgroundDrawable(drawable);

        // Measuring with unspecified specs gives the content's natural size, which becomes the
        // popup's fixed width and height before it is shown.
        hangingItemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popItemWidth = hangingItemView.getMeasuredWidth();
        int popItemHeight = hangingItemView.getMeasuredHeight();

        menuPopup.setWidth(popItemWidth);
        menuPopup.setHeight(popItemHeight);
        menuPopup.setElevation(50);
        // Being focusable and outside-touchable lets a tap outside the popup, or the back key,
        // close the menu.
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        LinearLayout newConversation = (LinearLayout) hangingItemView.findViewById(R.id.tv_bot_new_session);
        newConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "kit_new_session");
                eventMap.put("pds", agentCode);
                Analytics.getInstance().trackClickWithParams("detail", eventMap);
                // A logged-in user starts a new session and leaves the screen at once. A guest is
                // checked with the server: if they still have a chance the same happens, and
                // otherwise, or if the check fails, the login screen opens.
                if (AppConfig.getInstance().isLoggedIn()) {
                    resetSession();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                        @Override
                        public void success(LoginData data) {
                            if (data.has_chance) {
                                resetSession();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                LoginActivity.gotoLoginActivity(getActivity());
                            }
                        }

                        @Override
                        public void failed(int code, String errorMsg) {
                            LoginActivity.gotoLoginActivity(getActivity());
                        }
                    });
                }
                // The popup is dismissed right after the tap, before the guest check has answered.
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
            }
        });

        LinearLayout queryHistory = (LinearLayout) hangingItemView.findViewById(R.id.tv_bot_history_query);
        queryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "pie_home_click");
                eventMap.put("ctvl", "更多-历史记录");
                eventMap.put("pds", agentCode);
                eventMap.put("asid", assistantId);
                Analytics.getInstance().trackClickWithParams("", eventMap);
                menuPopup.dismiss();
                showHistoryDialog(getAgentCode());
            }
        });

        //分享
        LinearLayout share = (LinearLayout) hangingItemView.findViewById(R.id.tv_agent_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(true);
            }
        });

        //评价
        LinearLayout topSession = (LinearLayout) hangingItemView.findViewById(R.id.tv_intelligent_agent_evaluate);
        // Rating is offered only to logged-in users; the row is hidden for guests.
        topSession.setVisibility(AppConfig.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        topSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "glms_rate");
                eventMap.put("pds", agentCode);
                Analytics.getInstance().trackClickWithParams("glms", eventMap);
                checkRateCondition();
            }
        });

        // The desktop-shortcut row is wired only on Android 8.0 (API 26) and above, where
        // launchers accept pinned-shortcut requests. On older versions the row is hidden.
        boolean showShortcut = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showShortcut = true;
        }

        LinearLayout shortcut = (LinearLayout) hangingItemView.findViewById(R.id.tv_intelligent_agent_shortcut);
        if (showShortcut) {
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("ct", "pie_home_click");
                    eventMap.put("ctvl", "更多-添加到桌面");
                    eventMap.put("pds", agentCode);
                    eventMap.put("asid", assistantId);
                    Analytics.getInstance().trackClickWithParams("", eventMap);
                    showDesktopShortcutDialog();
                    // The same tap shows a confirmation dialog and requests the shortcut.
                    ShortcutCompat.createAgentShortcut(getActivity(), intelligentAgent);
                    menuPopup.dismiss();
                }
            });
        } else {
            shortcut.setVisibility(View.GONE);
        }
        //设置顶部
        addPinMenuItem(hangingItemView);
        // Anchored to moreLayout's window and placed from its top-right corner with 10dp and 72dp
        // offsets, the same position the other two menus use.
        menuPopup.showAtLocation(moreLayout, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dp2px(getContext(), 10), ScreenUtils.dp2px(getContext(), 72));
    }

    /**
     * Sets up the pin and unread rows shared by the home menu and the second menu. The pin state
     * and unread count are fetched asynchronously, so the rows may update after the popup is
     * already visible. On failure they stay as inflated.
     */
    public final void addPinMenuItem(ViewGroup hangingItemView) {
        //置顶
        TextView topText = (TextView) hangingItemView.findViewById(R.id.tv_intelligent_agent_top);
        // 我的订阅 角标 配合 数据逻辑
        View unReadCountView = hangingItemView.findViewById(R.id.tv_bot_history_unread);
        AMServer.getUnreadSubscribleList(assistantId, new AMRetrofitCallback<Bot>() {
            @Override
            public void success(Bot data) {
                updateTopState(data);
            }

            private void updateTopState(Bot data) {
                if (data != null) {
                    // The label text records the pin state: 从首页移除 when pinned and 固定到首页 otherwise.
                    // The click handler below decides what to do by comparing against that text.
                    if (data.is_top()) {
                        topText.setText("从首页移除");
                        Drawable drawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_remove);
                        topText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        topText.setText("固定到首页");
                        Drawable drawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_top);
                        topText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    // The unread badge shows for any count above zero, for example 3, and hides
                    // for 0.
                    if (data.getUnread_count() > 0) {
                        unReadCountView.setVisibility(View.VISIBLE);
                    } else {
                        unReadCountView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
            }
        });
        // A pin page view is tracked each time a menu containing this row is built, separately
        // from the click event below.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("ct", "pin_button_click");
        eventMap.put("ctid", assistantId);
        eventMap.put("ctvl", "glms");
        Analytics.getInstance().trackPageView("pin", eventMap);
        topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "pin_button_click");
                eventMap.put("ctid", assistantId);
                eventMap.put("ctvl", "glms");

                Analytics.getInstance().trackClickWithParams("pin", eventMap);
                // The redirect flag is set on every tap, before the login check, whether or not
                // the user is logged in.
                AppConfig.getInstance().pendingLoginRedirect = true;
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                    menuPopup.dismiss();
                    return;
                }
                // Pins when the label reads 固定到首页 and unpins otherwise. Both calls close the popup
                // on either outcome and show the server's message on failure. The label itself is
                // not changed here; it is fetched again when a menu is next built.
                if (TextUtils.equals("固定到首页", topText.getText().toString())) {

                    AMServer.topAssistant(assistantId, new AMRetrofitCallback<Object>() {
                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已固定到首页");
                        }

                        @Override
                        public void failed(int code, String errorMsg) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(errorMsg);
                        }
                    });
                } else {

                    AMServer.cancelTopAssitant(assistantId, new AMRetrofitCallback<Object>() {
                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已从首页移除");
                        }

                        @Override
                        public void failed(int code, String errorMsg) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(errorMsg);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void showHistoryDialog(String agentCode) {
        // These guards stop the dialog when there is no activity, or once state is saved, since
        // committing then would throw.
        if (getActivity() == null) {
            return;
        }
        if (getChildFragmentManager() == null) {
            return;
        }

        if (isStateSaved()) {
            return;
        }
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());

        FragmentManager fm = getChildFragmentManager();
        ZhiqiAgentHistoryDialogFragment existDialog = (ZhiqiAgentHistoryDialogFragment) fm.findFragmentByTag("zhiqi_agent_history");

        // An existing history dialog is dismissed and removed with commitNow, so it is gone before
        // a new one is added under the same tag.
        if (existDialog != null) {
            existDialog.dismiss();
            FragmentTransaction tx = fm.beginTransaction();
            if (tx != null) {
                tx.remove(existDialog).commitNow();
            }
        }
        ZhiqiAgentHistoryDialogFragment dialog = ZhiqiAgentHistoryDialogFragment.newInstance(agentCode, lastDetailId);
        // showNow adds the dialog synchronously. The dismiss listener is attached afterwards and
        // forwards to onHistoryDialogDismissed.
        dialog.showNow(fm, "zhiqi_agent_history");
        dialog.setOnDismissListener((agentChanged, detailId, id, status) -> HaiPaiChatGLMIntelligentAgentFragment.this.onHistoryDialogDismissed(agentChanged, detailId, id, status));
    }

    /**
     * Acts only when the dialog reports an agent change. A non-null id starts requestAgentTask,
     * and then the history state is cleared and the chat content refreshed. For known models a
     * ChatPagerActivity then starts with bot_data JSON holding detailId, assistantId and
     * navigate_from "native". A JSON failure is swallowed, so no activity starts in that case, and
     * a released activity stops only the launch, not the refresh.
     */
    private void onHistoryDialogDismissed(boolean agentChanged, String detailId, String id, String status) {
        if (agentChanged) {
            if (id != null) {
                requestAgentTask(id, detailId);
            }
            clearHistoryState();
            refreshChatContent();
            if (ModelIdMatcher.isKnownModel(assistantId)) {
                if (ActivityChecker.isReleased(getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
                intent.putExtra("bot_key", "history_record_to_bot_details");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", detailId);
                    jsonObject.put("assistant_id", assistantId);
                    jsonObject.put("navigate_from", "native");
                    intent.putExtra("bot_data", jsonObject.toString());
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Error-report menu with a single row. Its tracking uses the current prompt title as the page
     * value. The tap sends getErrorTopicID with an empty value to the web page and closes the
     * popup.
     */
    public final void showErrorMenu() {
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());

        Context context = getContext();
        if (context == null) {
            return;
        }
        if (menuPopup == null) {
            menuPopup = new PopupWindow(context);
        }
        ViewGroup hangingItemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_layout_hai_pai, null);
        menuPopup.setContentView(hangingItemView);
        menuPopup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        final Drawable drawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        menuPopup.setBackgroundDrawable(drawable);

        hangingItemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popItemWidth = hangingItemView.getMeasuredWidth();
        int popItemHeight = hangingItemView.getMeasuredHeight();

        menuPopup.setWidth(popItemWidth);
        menuPopup.setHeight(popItemHeight);
        menuPopup.setElevation(50);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        ImageView imageView = (ImageView) hangingItemView.findViewById(R.id.iv_bot_update_error);
        imageView.setImageResource(R.drawable.icon_get_error_topic);
        TextView reportError = (TextView) hangingItemView.findViewById(R.id.tv_bot_update_error);
        reportError.setTextColor(getResources().getColor(R.color.color_text_more_item));
        reportError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "pie_teach_process_click");
                eventMap.put("ctvl", "更多-报错");
                eventMap.put("pds", promptTitleView.getText().toString());
                eventMap.put("asid", assistantId);
                Analytics.getInstance().trackClickWithParams("", eventMap);
                dispatchWebEvent("getErrorTopicID", "");
                menuPopup.dismiss();
            }
        });

        menuPopup.showAtLocation(moreLayout, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dp2px(getContext(), 10), ScreenUtils.dp2px(getContext(), 72));
    }

    /**
     * Reduced menu with history, share, desktop-shortcut and pin rows. It has no new-session or
     * rating row, and otherwise builds and places the popup the same way as showWritingMenu.
     */
    public final void showSecondMenu() {
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());
        Context context = getContext();

        if (context == null) {
            return;
        }
        if (menuPopup == null) {
            menuPopup = new PopupWindow(context);
        }
        ViewGroup hangingItemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_layout_hai_pai_second, null);
        menuPopup.setContentView(hangingItemView);
        menuPopup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        final Drawable drawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        menuPopup.setBackgroundDrawable(drawable);

        hangingItemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popItemWidth = hangingItemView.getMeasuredWidth();
        int popItemHeight = hangingItemView.getMeasuredHeight();

        menuPopup.setWidth(popItemWidth);
        menuPopup.setHeight(popItemHeight);
        menuPopup.setElevation(50);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        LinearLayout queryHistory = (LinearLayout) hangingItemView.findViewById(R.id.tv_bot_history_query);
        queryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("ct", "pie_home_click");
                eventMap.put("ctvl", "更多-历史记录");
                eventMap.put("pds", agentCode);
                eventMap.put("asid", assistantId);
                Analytics.getInstance().trackClickWithParams("", eventMap);

                menuPopup.dismiss();

                showHistoryDialog(getAgentCode());
            }
        });

        //分享
        LinearLayout share = (LinearLayout) hangingItemView.findViewById(R.id.tv_agent_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(true);
            }
        });

        boolean showShortcut = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showShortcut = true;
        }

        LinearLayout shortcut = (LinearLayout) hangingItemView.findViewById(R.id.tv_intelligent_agent_shortcut);
        if (showShortcut) {
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("ct", "pie_home_click");
                    eventMap.put("ctvl", "更多-添加到桌面");
                    eventMap.put("pds", agentCode);
                    eventMap.put("asid", assistantId);
                    Analytics.getInstance().trackClickWithParams("", eventMap);

                    showDesktopShortcutDialog();
                    ShortcutCompat.createAgentShortcut(getActivity(), intelligentAgent);
                    menuPopup.dismiss();

                }
            });
        } else {
            shortcut.setVisibility(View.GONE);
        }

        //设置顶部
        addPinMenuItem(hangingItemView);
        menuPopup.showAtLocation(moreLayout, Gravity.TOP | Gravity.RIGHT, ScreenUtils.dp2px(getContext(), 10), ScreenUtils.dp2px(getContext(), 72));
    }

    @Override
    public void onEnglishWriteRequirements() {
        // Asks the page to show the English writing requirements, then tracks the tap under the
        // 英语作文 page value.
        dispatchWebEvent("showEnglishWriteRequirements", "");
        // 埋点
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("ct", "pie_teach_process_click");
        eventMap.put("ctvl", "作文要求");
        eventMap.put("pds", "英语作文");
        eventMap.put("asid", assistantId);
        Analytics.getInstance().trackClickWithParams("", eventMap);
    }

}
