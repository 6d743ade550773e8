package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.torrator.qingyan.core.webview.AMWebview;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.home.chatnative.util.CodeReaderDialogFragment;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.ScreenSteps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import android.os.Looper;

import io.ChatLeftCodeItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The other home pages, each opened the way the app opens it. */
public class HomePagesJobTest extends ScreenSteps {

    @Test
    public void aboutUsChecksForAnUpdateAndOpensTheLicence() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AboutUsActivity.class)
                .putExtra("title", "关于我们");
        AboutUsActivity about = open(AboutUsActivity.class, intent);
        about.findViewById(R.id.ll_about_update).performClick();
        waitForToast("已是最新版本~");

        JsonObject r = new JsonObject();
        r.addProperty("id", "about-us");
        r.addProperty("title", "9.0 更新");
        r.addProperty("version", "9.0");
        r.addProperty("vercode", 9_000_000);
        r.addProperty("url", server.baseUrl() + "files/x/app.apk");
        r.addProperty("updatetype", 1);
        server.store().addRelease(r);
        try {
            about.findViewById(R.id.ll_about_update).performClick();
            waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && "9.0 更新".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_title)).getText().toString()));
        } finally {
            server.store().removeRelease("about-us");
        }
        about.findViewById(R.id.ll_license_info).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(CWebviewActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals("证照信息", licence.getStringExtra("title"));
    }

    @Test
    public void evaluateRatesAnAgent() throws Exception {
        signIn("13800000092");
        server.store().addAgent("agent-rated", "评分助手", "被评分的智能体");
        // As ChatGLMIntelligentAgentFragment opens it once the agent may be rated.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("agent_id", "agent-rated").putExtra("agent_name", "评分助手");
        EvaluateActivity rate = open(EvaluateActivity.class, intent);
        rate.submitView.performClick();
        waitForToast("请您完成评分后再提交！");
        assertEquals(View.VISIBLE, rate.errorRatingBar.getVisibility());

        rate.errorRatingBar.setRating(4);
        rate.evaluateInput.setText("回答很有条理");
        rate.submitView.performClick();
        waitForToast("感谢您的评分！");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(rate.isFinishing());
        JsonObject kept = server.store().feedback().get(server.store().feedback().size() - 1);
        assertEquals(4, kept.get("score").getAsInt());
        assertEquals("回答很有条理", kept.get("content").getAsString());

        EvaluateActivity again = open(EvaluateActivity.class, intent);
        waitUntil("the earlier rating", () -> "重新提交".equals(again.submitView.getText().toString()));
        assertEquals("回答很有条理", again.evaluateInput.getText().toString());
    }

    @Test
    public void inputPromptCapsTheTextAndHandsItBack() {
        // As the community input opens its full-screen editor (150 characters at most).
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InputPromptActivity.class)
                .putExtra("input_prompt_content", "写一首诗").putExtra("input_prompt_selection", 4)
                .putExtra("input_prompt_length_limit", 150);
        InputPromptActivity editor = open(InputPromptActivity.class, intent);
        char[] tooLong = new char[160];
        Arrays.fill(tooLong, '长');
        editor.promptEditText.setText(new String(tooLong));
        waitForToast("最多可以输入150字");
        assertEquals(150, editor.promptEditText.getText().length());

        editor.promptEditText.setText("写一首关于秋天的诗");
        editor.sendButton.performClick();
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("input_prompt_success", result.getStringExtra("input_prompt_success_key"));
        assertEquals("写一首关于秋天的诗", result.getStringExtra("input_prompt_content"));
    }

    @Test
    public void dataHelperShowsTheDigestAndTheOriginalAndCopiesTheDigest() {
        // As HomeBotFragment opens it: the digest's page, then the original's.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.baseUrl() + "detail", server.baseUrl() + "gdetail"));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DataHelperDetailActivity.class)
                .putStringArrayListExtra("urls", urls);
        DataHelperDetailActivity detail = open(DataHelperDetailActivity.class, intent);
        ViewPager pager = detail.findViewById(R.id.vp_datahelper_detail);
        detail.findViewById(R.id.ll_origin_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, detail.getCopyButton().getVisibility());
        detail.findViewById(R.id.ll_digest).performClick();
        assertEquals(0, pager.getCurrentItem());

        DataHelpDetailFragment digest = null;
        for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataHelpDetailFragment && Integer.valueOf(0).equals(((DataHelpDetailFragment) f).getPosition())) {
                digest = (DataHelpDetailFragment) f;
            }
        }
        assertTrue(shadowOf(digest.getWebContainer().getWebView()).getLastLoadedUrl().startsWith(server.baseUrl() + "detail?"));
        detail.getCopyButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(digest.getWebContainer().getWebView()).getLastEvaluatedJavascript().contains("pasteWebContent"));
        // The digest page answers with its text.
        digest.callNative("pasteWebContentCallBack", "{\"content\":\"今日摘要\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今日摘要", clip.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制成功");
    }

    @Test
    public void docReaderPreviewsTheFile() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As MainFragment opens a sent file's preview.
        String file = server.baseUrl() + "files/f1/报告.pdf";
        DocReaderDialogFragment reader = DocReaderDialogFragment.newInstance(file, "报告.pdf", "pdf");
        reader.show(host.getSupportFragmentManager(), "docData");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = reader.getDialog();
        assertEquals("报告.pdf", reader.fileNameText.getText().toString());
        AMWebview web = dialog.findViewById(R.id.pdf_doc);
        String shown = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertTrue(shown, shown.contains("?file=" + app.util.HttpUtils.urlEncode(file)));
        dialog.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void codeReaderShowsAndCopiesTheCode() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatLeftCodeItem item = new ChatLeftCodeItem(host);
        item.showCodeDialog("", "java", host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("codeData"));

        item.showCodeDialog("int a = 1;", "java", host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        CodeReaderDialogFragment reader = (CodeReaderDialogFragment) host.getSupportFragmentManager().findFragmentByTag("codeData");
        Dialog dialog = reader.getDialog();
        assertEquals("java", ((TextView) dialog.findViewById(R.id.tv_code_category)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_code_text)).getText().toString().contains("int a = 1;"));
        dialog.findViewById(R.id.tv_code_copy).performClick();
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("int a = 1;", clip.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制成功");
    }

    @Test
    public void cloudKnowledgeListsTheUploadsAndHandsOnTheChosenOne() throws Exception {
        signIn("13800000093");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As MainFragment opens it from the input's cloud button.
        CloudKnowledgeDialogFragment none = CloudKnowledgeDialogFragment.newInstance();
        none.showNow(host.getSupportFragmentManager(), "clouds");
        waitUntil("the empty list", () -> none.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals("暂无知识库文件", none.historyEmptyText.getText().toString());
        none.dismiss();

        okhttp3.RequestBody file = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", "notes.txt", okhttp3.RequestBody.create("要点".getBytes(), okhttp3.MediaType.get("text/plain"))).build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "productivity-api/file/chat_upload")
                .header("authorization", "Bearer " + app.util.AppConfig.getInstance().getToken()).post(file).build()).execute().close();
        CloudKnowledgeDialogFragment cloud = CloudKnowledgeDialogFragment.newInstance();
        cloud.showNow(host.getSupportFragmentManager(), "clouds");
        com.torrator.qingyan.bean.CloudKnowledgeData.FilesBean[] chosen = new com.torrator.qingyan.bean.CloudKnowledgeData.FilesBean[1];
        cloud.setOnDismissListener(bean -> chosen[0] = bean);
        waitUntil("the uploaded file", () -> cloud.adapter.getItemCount() == 1);
        assertFalse(cloud.submitButton.isEnabled()); // none chosen yet
        cloud.recyclerView.measure(0, 0);
        cloud.recyclerView.layout(0, 0, 1080, 2000);
        cloud.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        cloud.submitButton.performClick();
        assertEquals("notes.txt", chosen[0].getName());
    }

    @Test
    public void theNewcomersGuideShowsOnTheFirstHomeOnly() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        FragmentActivity home = open(com.torrator.qingyan.homepager.HomePagerActivity.class, launcher);
        NewGuideDialogFragment[] guide = new NewGuideDialogFragment[1];
        waitUntil("the guide", () -> (guide[0] = (NewGuideDialogFragment) home.getSupportFragmentManager().findFragmentByTag("guide_animal")) != null
                && guide[0].getDialog() != null && guide[0].getDialog().isShowing());
        guide[0].getDialog().findViewById(R.id.iv_guide_lottie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("guide_animal"));

        FragmentActivity again = open(com.torrator.qingyan.homepager.HomePagerActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("guide_animal"));
    }

    @Test
    public void theChatPageOpensADocumentOverItsMascot() {
        HomeFragment page = chatPage("讲讲这份文件");
        // The chat page's web page asks for it (HomeFragment.callNative "showDocWithAnimalDialog").
        page.callNative("showDocWithAnimalDialog", "{\"url\":\"" + server.baseUrl() + "detail\",\"is_full\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        AnimalDialogFragment doc = (AnimalDialogFragment) page.getChildFragmentManager().findFragmentByTag("docData");
        assertTrue(shadowOf(((AMWebview) doc.getDialog().findViewById(R.id.pdf_doc)).getWebView()).getLastLoadedUrl().startsWith(server.baseUrl() + "detail"));
        doc.callNative("openWebviewWithTitle", "{\"url\":\"" + server.baseUrl() + "gdetail\",\"title\":\"原文\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "gdetail", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    /** Bottom data an earlier start kept: a schedule item and the zero mode's chip. */
    private static final String BOTTOM = "{\"version\":\"1\",\"starter\":{\"list\":[{\"module\":\"crontab\",\"title\":\"定时任务\"}]},"
            + "\"chat_mode\":{\"list\":[{\"mode\":\"zero\",\"name\":\"深度思考\"}]}}";

    /** The kept bottom data outlives a test in this process: the next chat pages start without it, as on a first start. */
    @After
    public void forgetBottomData() {
        app.util.AppConfig.getInstance().setHomeBottomData("");
    }

    @Test
    public void theChatPageShowsTheKeptZeroMode() {
        app.util.AppConfig.getInstance().setHomeBottomData(BOTTOM);
        HomeFragment page = chatPage("你好");
        TextView zero = page.getView().findViewById(R.id.tv_zero_title);
        waitUntil("the zero mode's chip", () -> "深度思考".equals(zero.getText().toString()));
        assertTrue(zero.isShown());
        // The answer is let finish here, so none of its rows is laid out while the next test starts.
        waitUntil("the whole answer", () -> AssistantChatJobTest.answer(page) != null);
    }

    /** An agent's chat page, opened the way the agent center's web page opens it. */
    private HomeFragment agentPage(String id) {
        server.store().addAgent(id, "排程助手", "定时提醒");
        com.torrator.qingyan.homepager.IntelligentAgentCenterActivity center = open(com.torrator.qingyan.homepager.IntelligentAgentCenterActivity.class);
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"" + id + "\"}");
        FragmentActivity chat = open(com.torrator.qingyan.homepager.ChatPagerActivity.class, shadowOf(center).getNextStartedActivity());
        waitUntil("the agent's chat page", () -> find(chat.getSupportFragmentManager(), HomeFragment.class) != null);
        return find(chat.getSupportFragmentManager(), HomeFragment.class);
    }

    @Test
    public void anAgentPagesScheduleItemOpensTheTaskDialog() throws Exception {
        app.util.AppConfig.getInstance().setHomeBottomData(BOTTOM);
        HomeFragment page = agentPage("6601aa01aa01aa01aa01aa07");
        View[] item = new View[1];
        waitUntil("the schedule item", () -> (item[0] = AssistantChatJobTest.findText(page.suggestionList, "定时任务")) != null && item[0].isShown());
        // Signed in only now: the page asked for no subscription while it opened.
        signIn("13800000452");
        item[0].performClick();
        waitUntil("the task dialog", () -> ShadowDialog.getLatestDialog() instanceof app.agenttask.ui.AgentTaskEditDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPictureFromTheAnswerComesIntoTheInput() {
        HomeFragment page = chatPage("看看这张图");
        // The web answer hands its text and picture back to the input (HomeFragment.callNative "conversation_copy_to_edit").
        page.callNative("conversation_copy_to_edit", "{\"text\":\"改写这句\",\"scene\":\"1\",\"img_url\":\"" + server.baseUrl() + "files/x/a.png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getView().findViewById(R.id.rl_img_upload).isShown());
        assertTrue(page.sendButton.isShown() && page.sendButton.isEnabled());
        // The answer is let finish here, so none of its rows is laid out while the next test starts.
        waitUntil("the whole answer", () -> AssistantChatJobTest.answer(page) != null);
    }

    /** The home chat page, opened by a question sent from the launcher's home page. */
    static HomeFragment chatPage(String question) {
        return AssistantChatJobTest.ask(question);
    }

    static <T> T find(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            } else if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void theChatPageGivesTheTokenOnlyToThePagesOfItsOwnHost() {
        HomeFragment page = chatPage("你好");
        android.webkit.WebView web = page.webView.getWebView();
        CommunityJobTest.tokenGoesOnlyToTheOwnHost(web, server.baseUrl() + "chat", () -> page.callNative("get_token", ""));
    }
}
