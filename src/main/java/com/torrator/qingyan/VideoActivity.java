/*
 * Plays a video from a URL in full screen while a separate looping audio track from a second URL
 * plays through its own MediaPlayer. onCreate calls parseIntent to read both URLs, and the video's
 * and the audio's prepared listeners together start the audio once both are ready. A custom
 * MediaController starts and pauses both players together. Back, the back key and the on-screen
 * back button each stop playback and finish the activity, and onDestroy releases whatever is left;
 * the audio player field is shared by all these paths and set to null once released.
 */
package com.torrator.qingyan;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;

import logging.Logger2;
public class VideoActivity extends BaseActivity implements KeyEvent.Callback {
    public VideoView videoView;
    public MediaController mediaController;
    /**
     * Created in every onCreate, even when no audio URL is given. It becomes null after any stop
     * path releases it, which is why each later use checks for null.
     */
    public MediaPlayer audioPlayer;
    public ImageView backButton;
    /**
     * Both URLs come from the "param_video_url" and "param_audio_url" extras; either may be null
     * if its extra is absent.
     */
    public String videoUrl;
    public String audioUrl;
    /**
     * Set only by the audio prepared listener. It stays false when audioUrl is empty or audio
     * setup throws, so the video listener never starts the audio in those cases.
     */
    private boolean audioPrepared;

    public final void parseIntent(){
        Intent intent = getIntent();
        // With no intent, both URLs stay null.
        if (intent == null){
            return;
        }
        videoUrl = intent.getStringExtra("param_video_url");
        audioUrl = intent.getStringExtra("param_audio_url");
        Logger2.log("devtest2024 parseIntent called audio"
                + ", mVideoUrl:" + videoUrl
                + ", mAudioUrl:" + audioUrl);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger2.log("devtest2024 dispatchKeyEvent called"
                + ", keyCode:" + event.getKeyCode()
                + ", action:" + event.getAction()
        );
        // Back is handled here, before super, so a back key event returns true and is never passed
        // to super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // The audio is stopped and released only while it is playing; a paused player is left
            // for onDestroy to release.
            if (audioPlayer != null && audioPlayer.isPlaying()){
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        Logger2.log("devtest2024 onBackPressed called, ");
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        if (audioPlayer != null && audioPlayer.isPlaying()){
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme runs before setContentView so that the theme applies to the inflated layout.
        setTheme(R.style.QingyingNightTheme);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN       // 隐藏状态栏
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // 允许用户滑动屏幕时显示系统栏
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏后面
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏后面
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持布局稳定
        );
        getWindow().setStatusBarColor(getColor(R.color.qingying_black));
        getWindow().setNavigationBarColor(getColor(R.color.qingying_black));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // parseIntent must run before Uri.parse(videoUrl) below, which reads the field that
        // parseIntent sets.
        parseIntent();
        videoView = findViewById(R.id.videoView);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(videoView.isPlaying()){
                    videoView.stopPlayback();
                }
                if(audioPlayer != null && audioPlayer.isPlaying()){
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                finish();
            }
        });

        // 创建音频播放器对象
        audioPlayer = new MediaPlayer();

        // 使用媒体控制器
        Uri videoUri = Uri.parse(videoUrl);
        // show is overridden so that each time the controls appear they are re-anchored to the
        // video and given a new control object that drives both players.
        mediaController = new MediaController(this) {
            @Override
            public void show(int timeout) {
                super.show(timeout);
                setAnchorView(videoView); // 确保MediaController的锚点视图是正确的，以便用户交互
                setEnabled(true); // 确保MediaController是启用的
               // 设置MediaController的媒体播放器控制接口
                setMediaPlayer(new MediaPlayerControl() {
                    // start and pause act on both players, while seekTo, position and duration use
                    // only the video. The looping audio therefore keeps its own position after a
                    // seek.
                    @Override
                    public void start() {
                        if(videoView != null){
                            videoView.start();
                        }
                        if(audioPlayer != null){
                            audioPlayer.start();
                        }
                    }

                    @Override
                    public void pause() {
                        if(videoView != null){
                            videoView.pause();
                        }
                        if(audioPlayer != null){
                            audioPlayer.pause();
                        }
                    }

                    @Override
                    public int getDuration() {
                        return videoView.getDuration();
                    }

                    @Override
                    public int getCurrentPosition() {
                        return videoView.getCurrentPosition();
                    }

                    @Override
                    public void seekTo(int pos) {
                        videoView.seekTo(pos);
                    }

                    @Override
                    public boolean isPlaying() {
                        return videoView.isPlaying();
                    }

                    @Override
                    public int getBufferPercentage() {
                        // Fixed at 0, so the controller shows no buffered progress.
                        return 0;
                    }

                    @Override
                    public boolean canPause() {
                        return true;
                    }

                    @Override
                    public boolean canSeekBackward() {
                        return true;
                    }

                    @Override
                    public boolean canSeekForward() {
                        return true;
                    }

                    @Override
                    public int getAudioSessionId() {
                        return 0;
                    }
                });
            }
        };

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);

        // 设置播放准备监听器
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The video starts as soon as it is prepared, and the audio is started at the same
                // moment if it is already prepared; otherwise it starts once its own prepare ends.
                Logger2.log("devtest2024 mVideoView onPrepared audio");
                videoView.start();
                if (audioPlayer == null || !audioPrepared) {
                    return;
                }
                audioPlayer.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger2.log("devtest2024 mVideoView onCompletion audio");
                // Restarting on completion loops the video. The audio loops on its own through
                // setLooping, so the two drift apart when their lengths differ.
                videoView.start();
            }
        });

        // 加载音频资源并准备播放器
        if (!TextUtils.isEmpty(audioUrl)){
            try{
                // 设置播放器循环播放
                audioPlayer.setLooping(true);
                audioPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                // 设置数据源
                audioPlayer.setDataSource(audioUrl);
                audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        audioPrepared = true;
                        // The isPlaying check keeps the audio silent until the video runs. If the
                        // video is not yet prepared, the video's prepared listener starts the
                        // audio later, because audioPrepared is now true.
                        if (videoView != null && videoView.isPlaying()) {
                            mp.start();
                        }
                    }
                });
                // prepareAsync returns at once; readiness is reported through the listener set
                // above.
                audioPlayer.prepareAsync();
                Logger2.log("devtest2024 mMediaPlayer prepareAsync audio");
            }catch (Exception e){
                Logger2.log("devtest2024 failed play audio, e:" + e.getMessage());
            }
        }

        // Registered with this activity as lifecycle owner and enabled from the start, this
        // callback takes back presses dispatched through OnBackPressedDispatcher.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                if (audioPlayer != null && audioPlayer.isPlaying()){
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        // Unlike the back paths, this stops the video unconditionally and releases the audio
        // player whether or not it is playing; both fields are then set to null.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        if(audioPlayer == null){
            return;
        }
        if (audioPlayer.isPlaying()){
            audioPlayer.stop();
        }
        audioPlayer.release();
        audioPlayer = null;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.log("devtest2024 onKeyDown called"
                + ", keyCode:" + keyCode
        );
        // Runs the same stop-and-finish sequence as the other back paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            if (audioPlayer != null && audioPlayer.isPlaying()){
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
            finish(); // 仅finish当前Activity，返回上一个Activity
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
