package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.homepager.HomePagerFragment;
import com.torrator.qingyan.homepager.ToolsCenterActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The community and the agents' page show the stand-in's pages and open an agent from them. */
public class CommunityJobTest extends StandInTest {

    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theCommunityShowsTheForumAndOpensAnAgent() {
        HomeFragment page = HomePagesJobTest.chatPage("你好");
        String forum = server.baseUrl() + "forum/" + page.getAssistantId() + "/posts";
        page.callNative("openAgentCommunityFullWebPage", "{\"url\":\"" + forum + "\"}");
        Intent open = started();
        while (open != null && !AgentCommunityActivity.class.getName().equals(open.getComponent().getClassName())) open = started();
        AgentCommunityActivity community = Robolectric.buildActivity(AgentCommunityActivity.class, open).setup().get();
        AMWebview web = (AMWebview) ((ViewGroup) community.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl().startsWith(forum + "?"));

        ConnectivityManager cm = (ConnectivityManager) community.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        community.callNative("user_not_login", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());

        community.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa01\"}");
        assertEquals(ChatPagerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aCommunityPageOnAnotherHostGetsNoAnswerFromTheBridge() {
        String foreign = server.baseUrl().replace("127.0.0.1", "localhost") + "forum/x/posts";
        AgentCommunityActivity own = Robolectric.buildActivity(AgentCommunityActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "forum/x/posts")).setup().get();
        own.callNative("openAgentCommunityFullWebPage", "{\"url\":\"" + foreign + "\"}");
        AgentCommunityActivity other = Robolectric.buildActivity(AgentCommunityActivity.class, started()).setup().get();
        ClipboardManager clip = (ClipboardManager) own.getSystemService(Context.CLIPBOARD_SERVICE);
        other.callNative("universalShare", "{\"url\":\"" + foreign + "\"}");
        assertFalse(clip.hasPrimaryClip());
        own.callNative("universalShare", "{\"url\":\"" + foreign + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(foreign, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anInputRequestWithoutItsDetailsOpensTheCommunityInput() {
        AgentCommunityActivity community = Robolectric.buildActivity(AgentCommunityActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "forum/x/posts")).setup().get();
        community.callNative("openAgentCommunityInput", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(community.getSupportFragmentManager().findFragmentByTag("AgentCommunityInputDialog") != null);
    }

    /** The agents' page of the launcher's home pager (its second page), once it has its view. */
    private static HomeBotFragment agentsPage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        HomePagerFragment[] pager = new HomePagerFragment[1];
        waitUntil("the home pager", () -> (pager[0] = HomePagesJobTest.find(home.getSupportFragmentManager(), HomePagerFragment.class)) != null);
        pager[0].setCurrentPage(1);
        waitUntil("the agents' page", () -> pager[0].botFragment.getView() != null);
        return pager[0].botFragment;
    }

    @Test
    public void theAgentsPageShowsTheSquareAndOpensAnAgent() {
        HomeBotFragment bots = agentsPage();
        AMWebview web = bots.getView().findViewById(com.torrator.qingyan.R.id.wv_main_amwebview_cm);
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl().startsWith(server.baseUrl() + "agentsquare?"));

        bots.callNative("user_not_login", "");
        assertEquals(com.torrator.qingyan.login.LoginActivity.class.getName(), started().getComponent().getClassName());

        bots.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa01\"}");
        Intent open = started();
        assertEquals(ChatPagerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aPictureOnTheAgentsPageWithoutItsRealPromptOpensTheChatWithItsText() {
        agentsPage().callNative("img_conversation", "{\"text\":\"画一只橘猫\"}");
        Intent open = started();
        assertEquals(ChatPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("画一只橘猫", open.getStringExtra("bot_data"));
    }

    /** Whether the page's last script from the app handed it the tokens. */
    public static boolean tokenGiven(WebView web) {
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:ChatglmOpenNativeBridge.calljs('setToken'");
    }

    /** The page asks for the token (askToken) from an address of another host, then from the same page on the own host. */
    static void tokenGoesOnlyToTheOwnHost(WebView web, String ownPage, Runnable askToken) {
        web.loadUrl(ownPage.replace("127.0.0.1", "localhost"));
        askToken.run();
        assertFalse(tokenGiven(web));

        web.loadUrl(ownPage);
        askToken.run();
        assertTrue(tokenGiven(web));
    }

    @Test
    public void theAgentsPageGivesTheTokenOnlyToThePagesOfItsOwnHost() {
        HomeBotFragment bots = agentsPage();
        WebView web = ((AMWebview) bots.getView().findViewById(com.torrator.qingyan.R.id.wv_main_amwebview_cm)).getWebView();
        tokenGoesOnlyToTheOwnHost(web, server.baseUrl() + "agentsquare", () -> bots.callNative("get_token", ""));
    }

    @Test
    public void theCommunityPageGivesTheTokenOnlyToThePagesOfItsOwnHost() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeCommunityFragment community = new HomeCommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        community.loadHomeUrl();
        WebView web = community.amWebview.getWebView();
        tokenGoesOnlyToTheOwnHost(web, server.baseUrl() + "glmsPlayground", () -> community.callNative("get_token", ""));
    }

    @Test
    public void theCommunityOpensTheToolsCenterAndANewsDetailOnlyWithItsParameters() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeCommunityFragment community = new HomeCommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        EventBus.getDefault().post(new TreeItem("goto_tools_center"));
        assertEquals(ToolsCenterActivity.class.getName(), started().getComponent().getClassName());

        community.callNative("openNewsPagerDetail", null);
        community.callNative("openNewsPagerDetail", "{\"abstract\":\"" + server.baseUrl() + "news/1/abstract\"}");
        community.callNative("open_new_web", null);
        community.callNative("openWebviewWithTitle", null);
        community.callNative("web_base_open_full_screen_web", null);
        assertNull(started());
        community.callNative("openNewsPagerDetail", "{\"abstract\":\"" + server.baseUrl() + "news/1/abstract\",\"article\":\""
                + server.baseUrl() + "news/1\"}");
        assertEquals(DataHelperDetailActivity.class.getName(), started().getComponent().getClassName());
    }
}
