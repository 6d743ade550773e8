/*
 * Plays a sound through one Android MediaPlayer, either from an http URL routed through a local
 * caching proxy or from a raw app resource looked up by a display name. initPlayer creates the
 * player and the proxy and wires the callbacks: preparation starts playback and forwards
 * onPrepared to the listener, completion forwards onCompletion, and errors are only logged. play
 * stops and resets the player, sets the data source and prepares asynchronously, so sound starts
 * only in the prepared callback. After release the player field is null, and play, stop and
 * release return at once.
 */
package player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import app.util.AppContext;
import logging.Logger2;
import com.danikula.videocache.HttpProxyCacheServer;

import java.util.HashMap;
import java.util.Map;

public final class MediaPlayerImpl implements Player {

    private static final String TAG = "MediaPlayerService";

    public MediaPlayer mediaPlayer;

    /**
     * Maps display names to raw resource file names; only getRawResourceId reads it.
     */
    public Map rawResourceNames;

    public PlayerListener listener;

    public HttpProxyCacheServer helper;

    public MediaPlayerImpl() {
        initPlayer();
        // Double-brace initialization builds an anonymous HashMap subclass holding two fixed
        // name-to-file entries.
        rawResourceNames = new HashMap() {
            {
                put("青春少年", "boy");
                put("邻家少女", "girl");
            }
        };
    }

    public static MediaPlayerImpl create() {
        return new MediaPlayerImpl();
    }

    @Override
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        // Only a playing player is stopped; when idle or paused nothing happens and the listener
        // is not told.
        if (mediaPlayer.isPlaying()) {
            //stop playback and notify the listener.
            mediaPlayer.stop();
            Logger2.debug(TAG, "stopPlay called. invoke stop.");
            if (listener == null) {
                return;
            }
            // The listener gets onCompletion here as well as from the player's own completion
            // callback.
            listener.onCompletion(mediaPlayer);
        }
    }

    @Override
    public void play(String url) {
        if (mediaPlayer == null) {
            return;
        }
        //check if player is playing
        if (mediaPlayer.isPlaying()) {
            //stop playback before reset.
            Logger2.debug(TAG, " stop and reset.");
            mediaPlayer.stop();
        }
        // reset puts the player back into the idle state, so a new data source can be set.
        mediaPlayer.reset();
        // Set audio stream type and data source.
        try {
            // Any URL starting with http, https included, goes through the proxy's local URL.
            // Anything else is treated as a raw resource name.
            if (url.startsWith("http")) {
                mediaPlayer.setDataSource(helper.getProxyUrl(url));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                int rawResourceId = getRawResourceId(url);
                // getRawResourceId gives -1 for an empty or unmapped name or a missing context.
                // Play then returns without preparing.
                if (rawResourceId == -1) {
                    Logger2.warn(TAG, String.format("failed to playSound, %s not exist at raw directory.", url));
                    return;
                }
                AssetFileDescriptor afd =
                        AppContext.getInstance().getContext().getResources().openRawResourceFd(rawResourceId);
                // The finally block closes the descriptor whether or not setDataSource throws.
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }

            // Set the loop flag.
            mediaPlayer.setLooping(false);
            // prepareAsync returns at once; playback begins in the OnPreparedListener set up in
            // initPlayer.
            mediaPlayer.prepareAsync();
        }  catch (Exception e) {
            // Any failure while setting the source or preparing is logged and not rethrown to the
            // caller.
            Logger2.error(TAG, "failed to playSound, e:", e);
        }
    }

    public final int  getRawResourceId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (rawResourceNames == null) {
            return -1;
        }
        String filename = (String) rawResourceNames.get(name);
        if (TextUtils.isEmpty(filename)) {
            return -1;
        }
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return -1;
        }
        // getIdentifier looks up the file name among raw resources of the app's own package and
        // yields 0 when none exists.
        return context.getResources().getIdentifier(filename, "raw", context.getPackageName());
    }


    public final void initPlayer(){

        mediaPlayer = new MediaPlayer();
        helper = new HttpProxyCacheServer(AppContext.getInstance().getContext());

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger2.debug(TAG, "onCompletion.");
                if (listener == null) {
                    return;
                }
                listener.onCompletion(mediaPlayer);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                Logger2.warn(TAG, "Error occurred: what=" + what + ", extra=" + extra);
                // Handle errors here
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Start playback when prepared
                mediaPlayer.start();
                Logger2.debug(TAG, "onPrepared.");
                if (listener == null) {
                    return;
                }
                listener.onPrepared(mediaPlayer);
            }
        });
    }
    /**
     * release resource manually.
     */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // After release the native player is gone; nulling the field below makes later play, stop
        // and release calls return early.
        mediaPlayer.release();
        // The proxy is shut down only here, together with the player.
        helper.shutdown();
        mediaPlayer = null;
    }

    @Override
    public void setOnCompletionListener(PlayerListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null turns notifications
        // off.
        this.listener = listener;
    }
}
