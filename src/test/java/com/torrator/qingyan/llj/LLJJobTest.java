package com.torrator.qingyan.llj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.homepager.LLJConfirmRebootActivity;
import com.torrator.qingyan.homepager.LLJModifyInfoActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The LLJ device pages: the chat page (its web page takes the words typed), the info page and the restart page. */
public class LLJJobTest extends SignedInTest {

    /** The agent list opens the LLJ agent the way AgentUtils.startLljChatPage does. */
    private LLJChatGLMIntelligentAgentFragment openLlj(String phone) throws Exception {
        signIn(phone);
        Intent intent = new Intent().putExtra("bot_key", "from_tool_center_to_bot")
                .putExtra("bot_data", new JSONObject().put("assistant_id", Store.LLJ_ASSISTANT).toString());
        LLJChatPagerActivity page = Robolectric.buildActivity(LLJChatPagerActivity.class, intent).setup().get();
        LLJChatGLMIntelligentAgentFragment[] chat = new LLJChatGLMIntelligentAgentFragment[1];
        waitUntil("the LLJ chat", () -> (chat[0] = find(page.getSupportFragmentManager().getFragments(), LLJChatGLMIntelligentAgentFragment.class)) != null);
        upAWhile();
        return chat[0];
    }

    @Test
    public void wordsTypedOnTheLljPageGoToItsWebPageAndBlankOnesAreRefused() throws Exception {
        LLJChatGLMIntelligentAgentFragment chat = openLlj("13800500001");
        String page = shadowOf(chat.webView.getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.baseUrl() + "gdetail/" + Store.LLJ_ASSISTANT));
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

        EditText input = chat.inputView.findViewById(R.id.etInput);
        input.setText("你好");
        chat.inputView.findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(script("lljInput", "{\"isDice\":false,\"value\":\"你好\"}"), shadowOf(chat.webView.getWebView()).getLastEvaluatedJavascript());

        upAWhile();
        input.setText("   ");
        chat.inputView.findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLljPageKeepsRunningOnceItsWebPageIsReadyAndItsTitleShowsTheAgent() throws Exception {
        LLJChatGLMIntelligentAgentFragment chat = openLlj("13800500003");
        chat.callNative("jsBridgeReady", "");
        waitUntil("the agent's title", () -> "数字人".contentEquals(chat.headerText.getText()));
        assertTrue(chat.headerText.isShown());
    }

    @Test
    public void theMenuChangesTheNicknameAndRestartsTheTalk() throws Exception {
        LLJChatGLMIntelligentAgentFragment chat = openLlj("13800500002");
        FragmentActivity page = chat.requireActivity();
        chat.moreLayout.performClick();
        waitUntil("the menu", () -> chat.menuPopup != null && chat.menuPopup.isShowing());
        chat.menuPopup.getContentView().findViewById(R.id.tv_modify_llj_info).performClick();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        LLJModifyInfoActivity info = Robolectric.buildActivity(LLJModifyInfoActivity.class, asked).setup().get();
        waitUntil("the stored info", () -> info.userInfo != null);
        upAWhile();

        info.viewBinding.etInput.setText(" ");
        assertFalse(info.viewBinding.tvFinish.isEnabled());
        info.viewBinding.etInput.setText("小李");
        info.viewBinding.viewGirlBg.performClick();
        info.viewBinding.tvFinish.performClick();
        waitUntil("the save", info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = new JSONObject(server.store().user("13800500002").lljInfo.toString());
        assertEquals("小李", stored.getString("nickname"));
        assertEquals(2, stored.getInt("sex"));
        shadowOf(page).receiveResult(asked, shadowOf(info).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(script("changeNickname", "null"), lastScript(chat));

        chat.moreLayout.performClick();
        waitUntil("the menu", () -> chat.menuPopup.isShowing());
        chat.menuPopup.getContentView().findViewById(R.id.tv_reboot_llj).performClick();
        asked = shadowOf(page).getNextStartedActivityForResult().intent;
        LLJConfirmRebootActivity reboot = Robolectric.buildActivity(LLJConfirmRebootActivity.class, asked).setup().get();
        reboot.binding.btReboot.performClick();
        assertTrue(reboot.isFinishing());
        shadowOf(page).receiveResult(asked, shadowOf(reboot).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(script("restartConversation", "null"), lastScript(chat));
    }

    /** Buttons take one click a second (throttleClick on SystemClock, which starts at 0 in a test). */
    private static void upAWhile() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String lastScript(LLJChatGLMIntelligentAgentFragment chat) {
        return shadowOf(chat.webView.getWebView()).getLastEvaluatedJavascript();
    }

    private static String script(String name, String message) throws Exception {
        return "javascript:ChatglmOpenNativeBridge.calljs('" + name + "', '"
                + URLEncoder.encode(message, "UTF-8").replace("+", "%20") + "')";
    }
}
