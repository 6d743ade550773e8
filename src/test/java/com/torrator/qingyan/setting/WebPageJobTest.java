package com.torrator.qingyan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.home.CommunityJobTest;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.popup.UpgradeVipDialog;
import app.util.AppConfig;

/**
 * The web pages load a page the stand-in serves; the page's bridge calls (ChatglmOpenJSBridge.callNative, as its
 * script calls it) reach the native handler, and the answer goes back through ChatglmOpenNativeBridge.calljs.
 */
public class WebPageJobTest extends ScreenSteps {

    @Test
    public void feedbackPageAnswersTheBridgeAndOpensATitledPageThatGetsTheToken() throws Exception {
        signIn("13800200001");
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_feedback).performClick();
        FullScreenWebViewContainerActivity feedback = follow(FullScreenWebViewContainerActivity.class);
        assertServedPage("feedback", feedback);

        call(feedback, "jsBridgeReady", "");
        assertEquals(answer("webBaseOpenFullScreenWeb", "{}"), lastScript(feedback));

        nextClick();
        call(feedback, "openWebviewWithTitle", json("url", server.baseUrl() + "messageCenter", "title", "消息"));
        CWebviewActivity titled = follow(CWebviewActivity.class);
        assertServedPage("messageCenter", titled);
        call(titled, "get_token", "");
        JSONObject token = new JSONObject(java.net.URLDecoder.decode(lastScript(titled).split("'")[3], "UTF-8"));
        assertEquals(AppConfig.getInstance().getToken(), token.getString("chatglm_token"));
        assertTrue(lastScript(titled).startsWith("javascript:ChatglmOpenNativeBridge.calljs('setToken', "));
    }

    @Test
    public void titledPageOpensNightExternalAndLandingPages() throws Exception {
        signIn("13800200002");
        CWebviewActivity titled = Robolectric.buildActivity(CWebviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "agentsquare").putExtra("title", "广场")).setup().get();
        nextClick();
        call(titled, "openWebviewWithTitle", json("url", server.baseUrl() + "video", "night_mode", true));
        CWebviewNightModeActivity night = follow(CWebviewNightModeActivity.class);
        assertServedPage("video", night);

        nextClick();
        call(titled, "openWebviewWithTitle", json("url", server.baseUrl() + "legal/terms", "link_type", "external_link"));
        assertServedPage("legal/terms", follow(OriginWebViewActivity.class));

        nextClick();
        call(night, "open_new_web", json("url", server.baseUrl() + "activities/spring"));
        LandingPageActivity landing = follow(LandingPageActivity.class);
        assertServedPage("activities/spring", landing);
        call(landing, "universalShare", json("url", server.baseUrl() + "s/x"));
        assertEquals(answer("appShareResult", "0"), lastScript(landing));
        ClipboardManager clip = (ClipboardManager) landing.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "s/x", clip.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制成功");
    }

    @Test
    public void aPictureToSaveWithoutItsAddressIsAnsweredAsFailed() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "activities/spring")).setup().get();
        call(landing, "save_image", "{}");
        assertEquals(answer("appImageResult", "0"), lastScript(landing));
    }

    @Test
    public void theVipOfferAskedFromTheBridgeThreadShowsOnTheMainThread() throws Exception {
        CWebviewActivity titled = Robolectric.buildActivity(CWebviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "agentsquare")).setup().get();
        Object bridge = shadowOf(webView(titled.getWindow().getDecorView())).getJavascriptInterface("ChatglmOpenJSBridge");
        Thread javaBridge = new Thread(() -> {
            try {
                bridge.getClass().getMethod("callNative", String.class, String.class).invoke(bridge, "guide_to_open_vip", "");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        javaBridge.start();
        javaBridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeVipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFullScreenPageOnAnotherHostGetsNoAnswerFromTheBridge() throws Exception {
        String foreign = server.baseUrl().replace("127.0.0.1", "localhost");
        FullScreenWebViewContainerActivity own = open(FullScreenWebViewContainerActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "feedback"));
        call(own, "web_base_open_full_screen_web", json("url", foreign + "feedback"));
        FullScreenWebViewContainerActivity other = follow(FullScreenWebViewContainerActivity.class);
        ClipboardManager clip = (ClipboardManager) own.getSystemService(Context.CLIPBOARD_SERVICE);
        call(other, "universalShare", json("url", foreign + "s/x"));
        assertFalse(clip.hasPrimaryClip());
        call(own, "universalShare", json("url", server.baseUrl() + "s/x"));
        assertEquals(server.baseUrl() + "s/x", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The full-screen page turns the web view's copy-only selection menu off: text chosen there keeps every action. */
    @Test
    public void aFullScreenPageKeepsEveryActionOfTheTextSelection() throws Exception {
        FullScreenWebViewContainerActivity page = open(FullScreenWebViewContainerActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "feedback"));
        ActionMode selection = webView(page.getWindow().getDecorView()).startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add("复制");
                menu.add("分享");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        assertEquals(2, selection.getMenu().size());
    }

    @Test
    public void aLandingPageOnAnotherHostGetsNoAnswerFromTheBridge() throws Exception {
        String foreign = server.baseUrl().replace("127.0.0.1", "localhost");
        LandingPageActivity own = open(LandingPageActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "activities/spring"));
        nextClick();
        call(own, "open_new_web", json("url", foreign + "activities/spring"));
        LandingPageActivity other = follow(LandingPageActivity.class);
        ClipboardManager clip = (ClipboardManager) own.getSystemService(Context.CLIPBOARD_SERVICE);
        call(other, "copy_to_clipboard", json("value", "x"));
        assertFalse(clip.hasPrimaryClip());
        call(own, "copy_to_clipboard", json("value", "x"));
        assertEquals("x", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNightPageOnAnotherHostGetsNoAnswerFromTheBridge() throws Exception {
        String foreign = server.baseUrl().replace("127.0.0.1", "localhost");
        CWebviewActivity titled = open(CWebviewActivity.class, new Intent().putExtra("url", server.baseUrl() + "agentsquare"));
        nextClick();
        call(titled, "openWebviewWithTitle", json("url", foreign + "video", "night_mode", true));
        CWebviewNightModeActivity night = follow(CWebviewNightModeActivity.class);
        call(night, "universalShare", json("url", foreign + "s/x"));
        assertFalse(((ClipboardManager) night.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    /** The page calls the object the activity registered as ChatglmOpenJSBridge. */
    private static void call(Activity page, String event, String param) throws Exception {
        Object bridge = shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("ChatglmOpenJSBridge");
        bridge.getClass().getMethod("callNative", String.class, String.class).invoke(bridge, event, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(Activity page) {
        return shadowOf(webView(page.getWindow().getDecorView())).getLastEvaluatedJavascript();
    }

    private static String answer(String name, String message) throws Exception {
        return "javascript:ChatglmOpenNativeBridge.calljs('" + name + "', '"
                + URLEncoder.encode(message, "UTF-8").replace("+", "%20") + "')";
    }

    /** The web view was sent to the stand-in's page, and the stand-in serves it with its bridge script. */
    private void assertServedPage(String path, Activity page) throws Exception {
        String url = shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + path));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ChatglmOpenJSBridge.callNative"));
        }
    }

    /** Pages open at most one page a second (ClickThrottle, on the wall clock). */
    private static void nextClick() throws InterruptedException {
        Thread.sleep(1000);
    }

    private static String json(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o.toString();
    }

    public static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTitledPageGivesTheTokenOnlyToThePagesOfItsOwnHost() throws Exception {
        signIn("13822000003");
        CWebviewActivity own = Robolectric.buildActivity(CWebviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "messageCenter")).setup().get();
        call(own, "get_token", "");
        assertTrue(CommunityJobTest.tokenGiven(webView(own.getWindow().getDecorView())));

        CWebviewActivity foreign = Robolectric.buildActivity(CWebviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl().replace("127.0.0.1", "localhost") + "messageCenter")).setup().get();
        call(foreign, "get_token", "");
        assertFalse(CommunityJobTest.tokenGiven(webView(foreign.getWindow().getDecorView())));
        assertFalse(shadowOf(webView(foreign.getWindow().getDecorView())).getLastLoadedUrl().contains(AppConfig.getInstance().getToken()));
    }

    @Test
    public void aPageLoadLeavesTheSessionTokenOutOfTheLog() throws Exception {
        signIn("13822000002");
        ShadowLog.clear();
        CWebviewActivity titled = Robolectric.buildActivity(CWebviewActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "messageCenter")).setup().get();
        assertTrue(shadowOf(webView(titled.getWindow().getDecorView())).getLastLoadedUrl().contains(AppConfig.getInstance().getToken()));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(AppConfig.getInstance().getToken()));
        }
    }
}
