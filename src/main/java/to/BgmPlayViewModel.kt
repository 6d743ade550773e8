/*
 * Plays looping background music from a server-supplied list, tracking the current song through
 * AppConfig's lastBgmId and respecting its bgm-enabled flag. fetchBgmList requests the list, and
 * its callback stores it and calls resumePlayback. That call plays the saved song, or the first
 * one, but only while music is enabled. playNext steps through the list with wrap-around,
 * setPlayEnabled flips the stored flag and then stops or resumes, and release frees the player.
 */
package to

import android.graphics.RectF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torrator.qingyan.AMApplication
import com.torrator.qingyan.bean.agent.LLJCallBgmItem
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.getLLJCallBgmList
import app.util.AppConfig
import logging.Logger2
import kotlinx.coroutines.launch

class BgmPlayViewModel : ViewModel() {

    /**
     * The false argument means the player does not handle audio focus itself, and because only one
     * media item is set at a time, REPEAT_MODE_ALL loops the current song.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(AMApplication.getInstance()).build().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build(),
            false
        )
        repeatMode = Player.REPEAT_MODE_ALL
        volume = 0.5f
        addListener(PlayerListener())
    }

    /**
     * Stays null until a fetch succeeds; resumePlayback and playNext return early while it is null
     * or empty.
     */
    private var bgmList: List<LLJCallBgmItem>? = null

    fun fetchBgmList() {
        viewModelScope.launch {
            getLLJCallBgmList().enqueue(BgmListCallback(this@BgmPlayViewModel))
        }
    }

    fun playUrl(url: String) {
        Logger2.d("LLJPlayViewModel", "play url: $url")
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
    }

    fun stopPlayback() {
        player.stop()
    }

    // Passing true turns the background music off, false turns it back on.
    fun setPlayEnabled(enabled: Boolean) {
        if (enabled) {
            AppConfig.getInstance().setBgmEnabled(false)
            stopPlayback()
            return
        }

        AppConfig.getInstance().setBgmEnabled(true)
        resumePlayback()
    }

    /**
     * Keeps the saved song if it is still in the list; otherwise, or when no id is saved, it falls
     * back to the first item and saves that id. An empty list yields an empty url.
     */
    fun resolveUrl(list: List<LLJCallBgmItem>, lastBgmId: String): String {
        if (list.isEmpty()) return ""
        if (lastBgmId.isEmpty()) {
            AppConfig.getInstance().lastBgmId = list[0].id
            return list[0].url
        }

        for (bgm in list) {
            if (bgm.id == lastBgmId) {
                return bgm.url
            }
        }

        AppConfig.getInstance().lastBgmId = list[0].id
        return list[0].url
    }

    /**
     * Returns the id of the song it started, or "1" when no list is loaded; lastBgmId must be
     * non-null here because of the !! assertion.
     */
    fun playNext(): String {
        val list = bgmList
        if (list.isNullOrEmpty()) return "1"

        player.stop()
        val lastBgmId = AppConfig.getInstance().lastBgmId!!
        val nextSongInfo = pickNextSong(list, lastBgmId)
        playUrl(nextSongInfo.first)
        return nextSongInfo.second
    }

    /**
     * With ids a, b, c: saved b gives c, saved c wraps to a, and an empty or unknown id gives a.
     * The chosen id is saved before returning.
     */
    fun pickNextSong(list: List<LLJCallBgmItem>, lastBgmId: String): Pair<String, String> {
        if (list.isEmpty()) return Pair("", "1")
        if (lastBgmId.isEmpty()) {
            AppConfig.getInstance().lastBgmId = list[0].id
            return Pair(list[0].url, list[0].id)
        }

        for (i in list.indices) {
            if (list[i].id == lastBgmId) {
                if (i == list.size - 1) {
                    AppConfig.getInstance().lastBgmId = list[0].id
                    return Pair(list[0].url, list[0].id)
                }

                AppConfig.getInstance().lastBgmId = list[i + 1].id
                return Pair(list[i + 1].url, list[i + 1].id)
            }
        }

        AppConfig.getInstance().lastBgmId = list[0].id
        return Pair(list[0].url, list[0].id)
    }

    // Maps a fixed region of the 1080x1920 background onto a view of the given size, scaled to fill.
    fun computeVideoRect(width: Int, height: Int): RectF {
        val screenW = width.toFloat()
        val screenH = height.toFloat()
        val ratio = screenW / screenH
        val targetRatio = 0.5625f
        val scale: Float
        var offsetX = 0f
        var offsetY = 0f

        // 0.5625 is 1080/1920, so a wider view is scaled by width and cropped top and bottom, and
        // a narrower one is scaled by height and cropped left and right. For example, 1080x2400
        // gives ratio 0.45, scale 1.25 and offsetX 135, and so left 310.5, top 816, right 1093.5,
        // bottom 1296.
        if (ratio > targetRatio) {
            scale = screenW / 1080f
            offsetY = (1920f * scale - screenH) / 2f
        } else {
            scale = screenH / 1920f
            offsetX = (1080f * scale - screenW) / 2f
        }

        val left = scale * 356.40002f - offsetX
        val top = scale * 652.8f - offsetY
        val right = left + scale * 626.39996f
        val bottom = top + scale * 384f
        return RectF(left, top, right, bottom)
    }

    /**
     * Stops playback first so that nothing is playing when the player is released.
     */
    fun release() {
        stopPlayback()
        player.release()
    }

    private inner class BgmListCallback(
        private val viewModel: BgmPlayViewModel
    ) : AMRetrofitCallback<List<LLJCallBgmItem>>() {

        override fun success(response: List<LLJCallBgmItem>?) {
            handleBgmList(response)
        }

        override fun failed(errorCode: Int, errorMsg: String) {
            Logger2.w(
                "LLJPlayViewModel",
                "getLLJCallBgmList failed errorCode: $errorCode, errorMsg: $errorMsg"
            )
        }

        /**
         * A null response is stored as is, and resumePlayback then returns without playing.
         */
        private fun handleBgmList(list: List<LLJCallBgmItem>?) {
            viewModel.bgmList = list
            viewModel.resumePlayback()
        }
    }

    /**
     * Runs both after a fetch and when music is re-enabled, so it does nothing until a list has
     * loaded.
     */
    fun resumePlayback() {
        val list = bgmList
        if (list.isNullOrEmpty()) return

        if (!AppConfig.getInstance().isBgmEnabled) {
            return
        }

        val lastBgmId = AppConfig.getInstance().lastBgmId!!
        val url = resolveUrl(list, lastBgmId)
        playUrl(url)
    }

    private class PlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            Logger2.d("LLJPlayViewModel", "onPlaybackStateChanged playbackState: $playbackState")
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger2.e("LLJPlayViewModel", "播放出错：${error.message}", error)
        }
    }

    companion object
}
