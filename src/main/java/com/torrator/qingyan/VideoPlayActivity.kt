/*
 * Plays a video URL from the intent in an endless loop with ExoPlayer, hiding the skip, seek and
 * settings controls. When a separate audio URL is given, the video and audio are loaded as two
 * progressive sources and merged so they play together. The player is released from the back
 * button, the system back press and onDestroy. releasePlayer clears the reference so later calls
 * do nothing.
 */
package com.torrator.qingyan

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.binding.PlayVideoBinding
import logging.Logger2
import app.util.throttleClick
class VideoPlayActivity : BaseActivity(), KeyEvent.Callback {
    companion object {
        private const val TAG = "VideoPlayActivity"
    }

    private var player: ExoPlayer? = null
    private lateinit var binding: PlayVideoBinding

    private var videoUrl: String? = null
    private var audioUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and system bar settings are applied before super.onCreate and before
        // inflation, so the views are created with the night theme.
        setTheme(R.style.QingyingNightTheme)
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        window.statusBarColor = getColor(R.color.qingying_black)
        window.navigationBarColor = getColor(R.color.qingying_black)
        super.onCreate(savedInstanceState)
        binding = PlayVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        parseIntent()
        setupPlayer()

        binding.ivBack.throttleClick {
            releasePlayer()
            finish()
        }

    }

    private fun setupPlayer() {
        // Without a video URL no player is created, and the screen shows an empty player view.
        val currentUrl = videoUrl ?: return
        binding.playerView.setShowPreviousButton(false)
        binding.playerView.setShowNextButton(false)
        binding.playerView.setShowFastForwardButton(false)
        binding.playerView.setShowRewindButton(false)
        binding.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_settings).visibility = View.GONE

        player = ExoPlayer.Builder(this).build()
        binding.playerView.player = player

        // 设置视频循环播放
        player?.repeatMode = Player.REPEAT_MODE_ALL
        // A null or empty audio URL means the video URL alone is played through the player's
        // default media source handling.
        if (audioUrl.isNullOrEmpty()) {
            player?.setMediaItem(
                MediaItem.fromUri(currentUrl)
            )
        } else {
            // Both sources share one HTTP data source factory, so this path reads its URLs over
            // HTTP or HTTPS.
            val dataSourceFactory = DefaultHttpDataSource.Factory()
            val videoMediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(currentUrl))
            // audioUrl is non-null here because the check above was false; it is a mutable
            // property, so the compiler needs the assertion.
            val audioMediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(audioUrl!!))
            // 将视频和音频资源合并为一个 MediaSource
            val mergedMediaSource = MergingMediaSource(videoMediaSource, audioMediaSource)


            // MergingMediaSource plays its sources in parallel rather than one after another.
            player?.setMediaSource(mergedMediaSource)
        }
        player?.prepare()
        player?.play()
    }

    private fun releasePlayer() {
        // Setting the field to null makes a second call, such as onDestroy after a back press,
        // skip the release.
        player?.release()
        player = null
    }

    private fun parseIntent() {
        videoUrl = intent.getStringExtra("param_video_url")
        audioUrl = intent.getStringExtra("param_audio_url")
        Logger2.d(
            TAG,
            " parseIntent called audio, mVideoUrl:${videoUrl}, mAudioUrl:${audioUrl}"
        )
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    override fun onBackPressed() {
        releasePlayer()
        super.onBackPressed()
    }
}
