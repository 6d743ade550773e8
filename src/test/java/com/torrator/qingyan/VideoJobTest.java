package com.torrator.qingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.torrator.qingyan.setting.CWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/** A page's full-screen video plays in VideoPlayActivity (media3), VideoActivity plays one too. */
public class VideoJobTest extends StandInTest {

    @Test
    public void pageOpensTheVideoFullScreenWherePauseAndResumeWork() throws Exception {
        String clip = Uri.fromFile(clip()).toString();
        CWebviewActivity page = openPage();
        page.callNative("video_fullscreen", "{\"video_url\":\"" + clip + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());

        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        PlayerView view = video.findViewById(R.id.player_view);
        Player player = view.getPlayer();
        playFor(600);
        assertTrue(player.isPlaying());
        assertEquals(clip, player.getCurrentMediaItem().localConfiguration.uri.toString());

        View playPause = view.findViewById(androidx.media3.ui.R.id.exo_play_pause);
        playPause.performClick();
        playFor(200);
        long at = player.getCurrentPosition();
        playFor(500);
        assertFalse(player.isPlaying());
        assertEquals(at, player.getCurrentPosition());

        playPause.performClick();
        playFor(500);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() > at);
    }

    @Test
    public void aPageCallWithoutReadableParametersOpensNothing() {
        CWebviewActivity page = openPage();
        page.callNative("video_fullscreen", "video_url=clip.avi");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void videoActivityPlaysTheFileAndItsControllerPausesAndResumes() throws Exception {
        String clip = Uri.fromFile(clip()).toString();
        // the device's media player: start() before prepare() reports an error instead of failing
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("param_video_url", clip);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(view);
        assertEquals(clip, video.getVideoURIString());
        // the platform's player reports the file ready
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // what the platform's VideoView does once it has opened the file, then a tap on the video
        activity.mediaController.setMediaPlayer(view);
        activity.mediaController.setAnchorView(view);
        activity.mediaController.show(0);
        View pause = activity.mediaController.findViewById(
                activity.getResources().getIdentifier("pause", "id", "android"));
        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        pause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void videoActivityPlaysItsMusicWhenTheVideoIsReadyFirst() throws Exception {
        String clip = Uri.fromFile(clip()).toString();
        String music = server.baseUrl() + "music.mp3";
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // the music takes half a second to load
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4000, 500));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("param_video_url", clip).putExtra("param_audio_url", music);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        video.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(activity.audioPlayer.isPlaying());
    }

    private CWebviewActivity openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CWebviewActivity.class)
                .putExtra("url", server.baseUrl() + "video").putExtra("title", "");
        return Robolectric.buildActivity(CWebviewActivity.class, intent).setup().get();
    }

    /** Lets the player run for the given time of the (paused) main looper's clock. */
    private static void playFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** A 4 s motion-JPEG AVI of 20 red frames. */
    private static File clip() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] f = jpeg.toByteArray();
        int frames = 20;
        int padded = f.length + (f.length & 1);
        int movi = 4 + frames * (8 + padded);
        ByteBuffer o = ByteBuffer.allocate(12 + 12 + 64 + 12 + 64 + 48 + 8 + movi + 8 + frames * 16).order(ByteOrder.LITTLE_ENDIAN);
        o.put("RIFF".getBytes()).putInt(o.capacity() - 8).put("AVI ".getBytes());
        o.put("LIST".getBytes()).putInt(4 + 64 + 12 + 64 + 48).put("hdrl".getBytes());
        o.put("avih".getBytes()).putInt(56).putInt(200_000).putInt(0).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(1).putInt(padded).putInt(16).putInt(16).put(new byte[16]);
        o.put("LIST".getBytes()).putInt(4 + 64 + 48).put("strl".getBytes());
        o.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("MJPG".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(5).putInt(0).putInt(frames).putInt(padded).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 16).putShort((short) 16);
        o.put("strf".getBytes()).putInt(40).putInt(40).putInt(16).putInt(16).putShort((short) 1).putShort((short) 24)
                .put("MJPG".getBytes()).putInt(16 * 16 * 3).put(new byte[16]);
        o.put("LIST".getBytes()).putInt(movi).put("movi".getBytes());
        for (int i = 0; i < frames; i++) {
            o.put("00dc".getBytes()).putInt(f.length).put(f).put(new byte[padded - f.length]);
        }
        o.put("idx1".getBytes()).putInt(frames * 16);
        for (int i = 0; i < frames; i++) {
            o.put("00dc".getBytes()).putInt(0x10).putInt(4 + i * (8 + padded)).putInt(f.length);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.avi");
        Files.write(file.toPath(), o.array());
        return file;
    }
}
