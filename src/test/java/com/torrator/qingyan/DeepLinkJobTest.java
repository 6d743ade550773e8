package com.torrator.qingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.RouterActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Links, shared text and shared files reach RouterActivity through the manifest's filters; it hands them to the
 * home screen, which acts on them.
 */
public class DeepLinkJobTest extends SignedInTest {

    @Test
    public void anAgentLinkOpensTheSharedAgentsChat() throws Exception {
        signIn("13800400001");
        server.store().addAgent("agent-link-1", "翻译官", "中英互译");
        route(new Intent(Intent.ACTION_VIEW, Uri.parse("torrator://qingyan/agent?agentId=agent-link-1&is_share=1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chat = started(i -> "from_intelligent_agent_share".equals(i.getStringExtra("bot_key")));
        assertTrue(chat.getStringExtra("bot_data"), chat.getStringExtra("bot_data").contains("\"name\":\"翻译官\""));
        assertTrue(chat.getStringExtra("bot_data").contains("agent-link-1"));
    }

    @Test
    public void aLinkToAnAgentThatIsGoneSaysSo() throws Exception {
        signIn("13800400002");
        route(new Intent(Intent.ACTION_VIEW, Uri.parse("torrator://qingyan/agent?agentId=no-such-agent")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the toast", () -> "该智能体不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedTextIsAskedOfTheHomeAssistant() throws Exception {
        signIn("13800400003");
        route(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "帮我总结这段话"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent chat = started(i -> i.hasExtra("bot_data"));
        assertTrue(chat.getStringExtra("bot_data"), chat.getStringExtra("bot_data").contains("帮我总结这段话"));
        assertTrue(chat.getStringExtra("bot_data").contains(Store.MAIN_ASSISTANT));
    }

    @Test
    public void aSharedFileIsAttachedToTheChatAndElevenAreRefused() throws Exception {
        signIn("13800400004");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file("notes.txt"));
        HomePagerActivity home = route(send);
        waitUntil("the chat page", () -> AppLaunchTest.findMainFragment(home) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil("the attached file", () -> AppLaunchTest.findMainFragment(home).uploadManager.getCount() == 1);

        ArrayList<Uri> eleven = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            eleven.add(file("notes" + i + ".txt"));
        }
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, eleven);
        Robolectric.buildActivity(RouterActivity.class, routed(many)).setup();
        waitUntil("the toast", () -> "最多支持上传10个文件，请重选".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFileSharedWithACaptionIsAttachedToTheChat() throws Exception {
        signIn("13823004502");
        HomePagerActivity home = route(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, file("minutes.txt")).putExtra(Intent.EXTRA_TEXT, "这是会议记录"));
        waitUntil("the chat page", () -> AppLaunchTest.findMainFragment(home) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil("the attached file", () -> AppLaunchTest.findMainFragment(home).uploadManager.getCount() == 1);
    }

    @Test
    public void aLinkBackToAPageKeepsThatPagesOwnQuery() throws Exception {
        signIn("13800400005");
        String back = "https://example.com/page?id=1&from=app";
        Robolectric.buildActivity(RouterActivity.class, routed(new Intent(Intent.ACTION_VIEW,
                Uri.parse("torrator://qingyan/home?backurl=" + Uri.encode(back) + "&btn_name=" + Uri.encode("返回"))))).setup();
        Intent home = started(i -> i.hasExtra("jmlink_back_url"));
        assertEquals(back, home.getStringExtra("jmlink_back_url"));
        assertEquals("返回", home.getStringExtra("jmlink_back_btn_name"));
    }

    @Test
    public void aLinkWhoseBackAddressWasNotFilledInLeavesBackAlone() throws Exception {
        signIn("13823004301");
        HomePagerActivity home = route(new Intent(Intent.ACTION_VIEW,
                Uri.parse("torrator://qingyan/home?backurl=__BACKURL__&btn_name=" + Uri.encode("返回"))));
        home.onBackPressed();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getData()), "__BACKURL__".equals(String.valueOf(i.getData())));
        }
    }

    /** Another app's file, offered to the share sheet as a content address. */
    private static Uri file(String name) throws Exception {
        Activity sender = Robolectric.buildActivity(Activity.class).get();
        File f = new File(sender.getFilesDir(), name);
        Files.writeString(f.toPath(), "会议记录 " + name);
        return FileProvider.getUriForFile(sender, sender.getPackageName() + ".fileprovider", f);
    }

    /** The intent as the system hands it over: resolved by the manifest to RouterActivity. */
    private static Intent routed(Intent intent) {
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(found);
        assertEquals(RouterActivity.class.getName(), found.activityInfo.name);
        return intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    /** RouterActivity takes the intent and opens the home screen with what it carries (sign-in's own home has no extras). */
    private HomePagerActivity route(Intent intent) {
        Robolectric.buildActivity(RouterActivity.class, routed(intent)).setup();
        Intent home = started(i -> i.getComponent() != null && HomePagerActivity.class.getName().equals(i.getComponent().getClassName())
                && i.getExtras() != null);
        return Robolectric.buildActivity(HomePagerActivity.class, home).setup().get();
    }

    /** Waits until the app starts a screen with the intent sought. */
    private static Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitUntil("the screen started", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (which.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
