package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing builds the request for WeChat (the open SDK), Weibo and Xiaohongshu. */
// The Weibo SDK's device-fingerprint part is a native library for phones: instrumented, its loading and native calls do nothing here.
@Config(instrumentedPackages = "com.weibo.ssosdk")
public class ShareJobTest extends SignedInTest {

    /** WeChat as a phone has it: its package, signed with the certificate the open SDK checks it against. */
    public static void installWeChat() throws Exception {
        String sdk = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(),
                StandardCharsets.ISO_8859_1);
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        cert.find();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** A web page of the app, opened the way its callers open it. */
    public static CWebviewActivity openPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CWebviewActivity.class)
                .putExtra("url", url).putExtra("title", "");
        return Robolectric.buildActivity(CWebviewActivity.class, intent).setup().get();
    }

    /** The request the open SDK handed to WeChat, once it has. */
    public static SendMessageToWX.Req sentToWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] sent = new Intent[1];
        waitUntil("the request to WeChat", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                    sent[0] = next;
                }
            }
            return sent[0] != null;
        });
        return new SendMessageToWX.Req(sent[0].getExtras());
    }

    /** The chat page a send from the home page opened, told that its web page is ready (the page's own bridge call). */
    public static HomeFragment chatPageReady(HomePagerActivity home) {
        HomeFragment[] page = new HomeFragment[1];
        waitUntil("the chat page", () -> {
            Fragment chat = home.homeTwoFragment == null || !home.homeTwoFragment.isAdded() ? null
                    : home.homeTwoFragment.getChildFragmentManager().findFragmentById(R.id.fg_home_two_fragemt);
            return chat != null && (page[0] = ((HomeChatFragment) chat).homeFragment) != null && page[0].getView() != null;
        });
        page[0].callNative("jsBridgeReady", "");
        return page[0];
    }

    /** The home page's question answered on the chat page, and that page's share bar opened. */
    private HomePagerActivity shareAnAnswer(String phone) throws Exception {
        ChatDataUtil.instances.clear(); // an earlier test's home page kept its chat helper
        signIn(phone);
        installWeChat();
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.et_search)).setText("光合作用是什么");
        home.findViewById(R.id.tv_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeFragment chat = chatPageReady(home);
        waitUntil("the whole answer", () -> chat.chatAdapter2.getItemCount() > 1
                && ((ChatData) chat.chatAdapter2.getItems().get(chat.chatAdapter2.getItemCount() - 1)).isEnd);
        home.findViewById(R.id.ll_chat_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    @Test
    public void anAnswerSharedToWeChatMomentsGoesAsItsShortLink() throws Exception {
        HomePagerActivity home = shareAnAnswer("13800800002");
        home.findViewById(R.id.llShareMoment).performClick();

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("光合作用是什么→点击查看智启的回答", req.message.title);
        assertLinksTheAnswer(((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** A friend gets the answer as the mini program's card, carrying the answer's link. */
    @Test
    public void anAnswerSharedToAWeChatFriendGoesAsAMiniProgram() throws Exception {
        HomePagerActivity home = shareAnAnswer("13800800003");
        home.findViewById(R.id.llShareWechat).performClick();

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertLinksTheAnswer(((WXMiniProgramObject) req.message.mediaObject).webpageUrl);
    }

    /** The shared link is the stand-in's short page, and it shows the question that was answered. */
    private void assertLinksTheAnswer(String link) throws Exception {
        assertTrue(link, link.startsWith(server.baseUrl() + "s/"));
        try (InputStream page = new URL(link).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("光合作用是什么"));
        }
    }

    @Test
    public void aPagesPosterGoesToWeiboAndXiaohongshu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String poster = server.baseUrl() + server.store().addFile("poster.png", "image/png", poster());
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.sina.weibo"));
        shadowOf(app.getPackageManager()).installPackage(packageInfo(XhsShareSdk.XHS_PACKAGE));
        ComponentName xhsEditor = new ComponentName(XhsShareSdk.XHS_PACKAGE, "com.xingin.xhs.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(xhsEditor);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(xhsEditor, sends);
        // signed in to Weibo before
        AccessTokenHelper.writeAccessToken(app, Oauth2AccessToken.parseAccessToken(
                "{\"access_token\":\"wb-token\",\"expires_in\":\"86400\",\"uid\":\"42\"}"));
        CWebviewActivity page = openPage(server.baseUrl() + "posts/1");

        page.callNative("universalShare", "{\"type\":\"xiaohs\",\"title\":\"海报\",\"text\":\"看看这张海报\",\"imgUrlArr\":[\"" + poster + "\"]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(XhsShareSdk.XHS_PACKAGE, note.getPackage());
        assertEquals("看看这张海报", note.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(poster), note.getParcelableExtra(Intent.EXTRA_STREAM));

        page.callNative("universalShare", "{\"type\":\"weibo\",\"title\":\"看看这张海报\",\"imgUrlArr\":[\"" + poster + "\"]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] post = new Intent[1];
        waitUntil("the Weibo post", () -> (post[0] = shadowOf(page).getNextStartedActivity()) != null);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.readFromBundle(post[0].getExtras());
        assertEquals("看看这张海报", message.textObject.text);
        Uri image = message.multiImageObject.imageList.get(0);
        assertEquals("com.torrator.qingyan.fileprovider", image.getAuthority());
    }

    /** A small picture a page shares. */
    public static byte[] poster() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /** A page's link whose picture can't be had still goes to WeChat (with the app's icon for a picture). */
    @Test
    public void aPagesLinkWhosePictureIsGoneStillGoesToWeChat() throws Exception {
        installWeChat();
        CWebviewActivity page = openPage(server.baseUrl() + "posts/1");
        page.callNative("universalShare", "{\"type\":\"wechat\",\"mediaType\":\"link\",\"url\":\"" + server.baseUrl()
                + "posts/1\",\"title\":\"t\",\"imageUrl\":\"" + server.baseUrl() + "files/gone/cover.png\"}");

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(server.baseUrl() + "posts/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** A page's picture that can't be had still goes to WeChat (the app's icon in its place). */
    @Test
    public void aPagesPictureThatIsGoneStillGoesToWeChat() throws Exception {
        installWeChat();
        CWebviewActivity page = openPage(server.baseUrl() + "posts/1");
        page.callNative("universalShare", "{\"type\":\"wechat\",\"mediaType\":\"image\",\"imageUrl\":\""
                + server.baseUrl() + "files/gone/picture.png\"}");

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void withoutWeChatThePageShareSaysSo() {
        CWebviewActivity page = openPage(server.baseUrl() + "posts/1");
        page.callNative("universalShare", "{\"type\":\"wechat\",\"mediaType\":\"link\",\"url\":\"" + server.baseUrl()
                + "posts/1\",\"title\":\"t\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该手机未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
