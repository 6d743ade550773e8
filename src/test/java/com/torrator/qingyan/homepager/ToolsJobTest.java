package com.torrator.qingyan.homepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.ClickThrottle;
import server.ReportRoutes;

/** The tools: the home chat page's welcome card lists them, its "more" item opens the tools dialog, a tool opens its agent;
 *  the card's banners. */
public class ToolsJobTest extends SignedInTest {

    @Test
    public void theWelcomeCardsMoreOpensTheToolsAndAToolItsAgent() throws Exception {
        server.store().addAgent("6601cc01cc01cc01cc01cc01", "翻译官", "中英互译");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        RecyclerView card = welcomeCard(home, "翻译官");
        shadowOf(home).clearNextStartedActivities();

        // Offline, a tool on the card says so and opens nothing.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(titled(card, R.id.iv_tools_title, "翻译官").findViewById(R.id.iv_tools_img));
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);

        // "More" opens the tools dialog a moment later (once the keyboard is hidden).
        tap(card.getChildAt(card.getChildCount() - 1).findViewById(R.id.iv_tools_img));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ToolsDialogFragment tools = (ToolsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("tools");
        assertTrue(tools.getDialog().isShowing());
        // The toolkit (CustomExpandableListView) shows its group expanded, its tools in an ExpandableHeightGridView.
        GridView[] grid = new GridView[1];
        waitUntil("the toolkit's tools", () -> (grid[0] = tools.toolkitList.findViewById(R.id.gv_tools_group)) != null
                && titled(grid[0], R.id.iv_group_title, "翻译官") != null);
        View tool = titled(grid[0], R.id.iv_group_title, "翻译官");
        tool.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6601cc01cc01cc01cc01cc01", new JSONObject(open.getStringExtra("bot_data")).getString("assistant_id"));
        ChatPagerActivity agent = Robolectric.buildActivity(ChatPagerActivity.class, open).setup().get();
        HomeFragment[] page = new HomeFragment[1];
        waitUntil("the agent's chat page", () -> (page[0] = find(agent.getSupportFragmentManager().getFragments(), HomeFragment.class)) != null);
        assertEquals("6601cc01cc01cc01cc01cc01", page[0].assistantId);
    }

    /** Two quick taps on a tool in edit mode pin it once; the badge then shows it pinned. */
    @Test
    public void aToolTappedTwiceQuicklyInEditModeStaysPinned() throws Exception {
        server.store().addAgent("6601cc01cc01cc01cc01cc02", "写作助手", "写文章");
        signIn("13800009420");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        RecyclerView card = welcomeCard(home, "写作助手");
        tap(card.getChildAt(card.getChildCount() - 1).findViewById(R.id.iv_tools_img));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ToolsDialogFragment tools = (ToolsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("tools");
        waitUntil("the toolkit's tools", () -> tools.toolkitList.findViewById(R.id.gv_tools_group) != null);
        tools.getDialog().findViewById(R.id.ll_tools_manager).performClick();
        GridView[] grid = new GridView[1];
        waitUntil("the toolkit in edit mode", () -> (grid[0] = tools.toolkitList.findViewById(R.id.gv_tools_group)) != null
                && titled(grid[0], R.id.iv_group_title, "写作助手") != null
                && titled(grid[0], R.id.iv_group_title, "写作助手").findViewById(R.id.iv_add_img).getVisibility() == View.VISIBLE);

        View tool = titled(grid[0], R.id.iv_group_title, "写作助手");
        tool.performClick();
        tool.performClick();
        waitUntil("the pin", () -> server.store().user("13800009420").topAgents.contains("6601cc01cc01cc01cc01cc02"));
        long answered = System.currentTimeMillis() + 2000;
        waitUntil("both answers", () -> System.currentTimeMillis() > answered);
        ImageView badge = titled(tools.toolkitList.findViewById(R.id.gv_tools_group), R.id.iv_group_title, "写作助手").findViewById(R.id.iv_add_img);
        assertEquals(R.drawable.icon_splash_conte_del, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    /** The welcome card shown again once its page's web page is ready: a turn of its banners is reported once. */
    @Test
    public void aTurnOfTheWelcomeBannersIsReportedOnce() throws Exception {
        signIn("13800009423");
        for (String name : new String[]{"first", "second"}) {
            JsonObject banner = new JsonObject();
            banner.addProperty("background", server.baseUrl() + "files/banners/" + name + ".png");
            server.store().user("13800009423").welcomeBanners.add(banner);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        welcomeCard(home, "助手");
        HomeFragment page = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class).homeFragment;
        page.callNative("jsBridgeReady", "");
        ViewPager[] banners = new ViewPager[1];
        waitUntil("the card's two banners", () -> (banners[0] = page.chatRecyclerView.findViewById(R.id.viewpaper_splash_img_text)) != null
                && banners[0].getAdapter() != null && banners[0].getAdapter().getCount() == 2);
        banners[0].setCurrentItem(1);
        String second = server.baseUrl() + "files/banners/second.png";
        waitUntil("the turn's report", () -> reportsOf(second) > 0);
        long settled = System.currentTimeMillis() + 1000;
        waitUntil("any further report", () -> System.currentTimeMillis() > settled);
        assertEquals(1, reportsOf(second));
    }

    /** The usage reports of a banner shown (its background in "extra"). */
    private static long reportsOf(String banner) {
        return ReportRoutes.reports().stream().filter(r -> r.has("data_list")).map(r -> r.getAsJsonArray("data_list").get(0).getAsJsonObject())
                .filter(e -> e.has("extra") && banner.equals(e.get("extra").getAsString())).count();
    }

    /** The home screen's chat page, made at the start, shown with no question yet (so nothing is sent); its welcome
     *  card once it lists the store's agent titled tool, then the card's own "more" item. */
    private static RecyclerView welcomeCard(HomePagerActivity home, String tool) {
        HomeChatFragment[] chat = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (chat[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && chat[0].homeFragment != null && chat[0].homeFragment.getView() != null);
        home.showChatFragment("");
        RecyclerView[] card = new RecyclerView[1];
        waitUntil("the welcome card's tools", () -> (card[0] = chat[0].homeFragment.chatRecyclerView.findViewById(R.id.rv_splash_tools)) != null
                && titled(card[0], R.id.iv_tools_title, tool) != null);
        return card[0];
    }

    /** The list's item whose title view shows the title. */
    private static View titled(ViewGroup list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap on the card once ClickThrottle (one tap a second, real time) lets it through. */
    private static void tap(View view) {
        long next = ClickThrottle.lastActionTime + 1000;
        waitUntil("the click throttle's second", () -> System.currentTimeMillis() > next);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
