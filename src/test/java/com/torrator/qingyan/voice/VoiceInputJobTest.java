package com.torrator.qingyan.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.iflytek.cloud.SpeechRecognizer;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;
import java.util.stream.Stream;

import server.Store;

/** On the chat page, hold the voice button, speak, release; slide away to cancel. */
public class VoiceInputJobTest extends SignedInTest {
    private static final String SAID = "今天天气怎么样";
    private static final String PHONE = "13800000071";
    private static final String HOME_PHONE = "13800000191";

    private volatile int sample;
    private volatile String said = SAID;

    @Before
    public void speaker() {
        // the speaker: half a second of voice into the microphone, in real time, then quiet
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = sample < 8000 ? (short) (6000 * Math.sin(sample / 4.0)) : 0;
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // the recognition service hears the words
        SpeechRecognizer.setTranscriber((pcm, rate) -> pcm.length > 0 ? said : "");
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
        SpeechRecognizer.setTranscriber(null);
    }

    @Test
    public void holdSpeakAndReleaseSendsTheWords() throws Exception {
        View button = openChat().layoutRoot;
        touch(button, MotionEvent.ACTION_DOWN, 500);
        idleFor(450);
        waitUntil("the recognizer listens", () -> voiceView() != null && voiceView().isVoiceActive());
        waitUntil("the words are said", () -> sample >= 8000);
        touch(button, MotionEvent.ACTION_UP, 500);
        waitUntil("the question at the assistant", () -> {
            idleFor(50);
            return asked().anyMatch(c -> c.title.equals(SAID) && c.messages.size() == 1);
        });
    }

    @Test
    public void slidingAwayCancels() throws Exception {
        View button = openChat().layoutRoot;
        touch(button, MotionEvent.ACTION_DOWN, 500);
        idleFor(450);
        waitUntil("the recognizer listens", () -> voiceView() != null && voiceView().isVoiceActive());
        touch(button, MotionEvent.ACTION_MOVE, 250);
        touch(button, MotionEvent.ACTION_UP, 250);
        waitUntil("the words are heard", () -> shows(voiceView(), SAID));
        idleFor(500);
        assertEquals(0, asked().count());
    }

    @Test
    public void aTapTooShortToRecordIsToldSo() throws Exception {
        View button = openChat().layoutRoot;
        touch(button, MotionEvent.ACTION_DOWN, 500);
        idleFor(100);
        touch(button, MotionEvent.ACTION_UP, 500);
        idleFor(500);
        assertEquals("长按时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(null, voiceView());
    }

    /** A voice question on the home page, then one on the chat page it opened: each is added once. */
    @Test
    public void aSecondVoiceQuestionOnTheChatPageIsAddedOnce() throws Exception {
        signIn(HOME_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        MainFragment[] main = new MainFragment[1];
        HomeChatFragment[] chatPage = new HomeChatFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager(), MainFragment.class)) != null
                && (chatPage[0] = find(home.getSupportFragmentManager(), HomeChatFragment.class)) != null
                && chatPage[0].homeFragment != null);
        HomeFragment waiting = chatPage[0].homeFragment;
        main[0].voiceIcon.performClick();
        say(main[0].voiceTextLayout, () -> home.homeFragment.chatPagerFragment.voiceFragment);
        waitUntil("the chat page", () -> {
            idleFor(50);
            return chatPage[0].homeFragment != waiting && chatPage[0].homeFragment.getView() != null;
        });
        HomeFragment chat = chatPage[0].homeFragment;
        chat.callNative("jsBridgeReady", "");
        waitUntil("the first answer", () -> asked(SAID) == 1 && chat.chatAdapter2.getItemCount() > 1
                && ((ChatData) chat.chatAdapter2.getItems().get(chat.chatAdapter2.getItemCount() - 1)).isEnd);

        said = "给我讲个关于猫的笑话";
        sample = 0;
        chat.voiceIcon.performClick();
        say(chat.layoutRoot, () -> chatPage[0].voiceFragment);
        waitUntil("the second answer", () -> {
            idleFor(50);
            return asked(said) > 0 && ((ChatData) chat.chatAdapter2.getItems().get(chat.chatAdapter2.getItemCount() - 1)).isEnd;
        });
        idleFor(1000);
        assertEquals(1, asked(said));
        assertEquals(1, chat.chatAdapter2.getItems().stream()
                .filter(i -> i instanceof ChatRightData && said.equals(((ChatRightData) i).text)).count());
    }

    /** Holds the button while the words are said into the microphone, then releases it. */
    private void say(View button, Supplier<VoiceFragment> panel) {
        touch(button, MotionEvent.ACTION_DOWN, 500);
        idleFor(450);
        waitUntil("the recognizer listens", () -> panel.get() != null && panel.get().voiceInputView != null
                && panel.get().voiceInputView.isVoiceActive());
        waitUntil("the words are said", () -> sample >= 8000);
        touch(button, MotionEvent.ACTION_UP, 500);
    }

    private long asked(String question) {
        return server.store().conversations(server.store().user(HOME_PHONE).id).stream().flatMap(c -> c.messages.stream()).filter(m -> m.getAsJsonObject("input").toString().contains(question)).count();
    }

    private ChatPagerActivity page;

    /** The agent list opens the home assistant's chat as AgentUtils.startAgentActivity does. */
    private HomeFragment openChat() throws Exception {
        signIn(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatPagerActivity.class)
                .putExtra("bot_key", "from_tool_center_to_bot")
                .putExtra("bot_data", "{\"assistant_id\":\"" + Store.MAIN_ASSISTANT + "\"}");
        page = Robolectric.buildActivity(ChatPagerActivity.class, intent).setup().get();
        HomeFragment[] chat = new HomeFragment[1];
        waitUntil("the chat page", () -> (chat[0] = find(page.getSupportFragmentManager(), HomeFragment.class)) != null
                && chat[0].voiceIcon != null && chat[0].voiceIcon.isShown());
        chat[0].voiceIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat[0].layoutRoot.isShown());
        assertFalse(chat[0].inputEditText.isShown());
        return chat[0];
    }

    private VoiceInputView voiceView() {
        VoiceFragment voice = find(page.getSupportFragmentManager(), VoiceFragment.class);
        return voice == null || voice.getView() == null ? null : voice.voiceInputView;
    }

    private Stream<Store.Conversation> asked() {
        return server.store().conversations(server.store().user(PHONE).id).stream();
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
