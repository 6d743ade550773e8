/*
 * Builds an ExoPlayer whose renderers choose decoders from a filtered list. The selector lambda
 * forwards each codec query to getFilteredDecoderInfos, which drops listed decoder names and, when
 * asked, software decoders.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Context

import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

object PlayerFactory {
    private fun getFilteredDecoderInfos(
        needHardware: Boolean,
        mimeType: String,
        secure: Boolean,
        tunneling: Boolean
    ): List<MediaCodecInfo> {
        val decoders = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling)
        // Filtering keeps the order MediaCodecUtil returns; if every decoder is dropped, the list
        // is empty and no decoder is offered for that format.
        return decoders.filter { info ->
            // 黑名单：排除这些厂商的解码器
            val isBlack = listOf("OMX.MTK", "OMX.hisi", "c2.mtk").any {
                // Compares the whole decoder name, ignoring case.
                info.name.equals(it, ignoreCase = true)
            }
            if (isBlack) return@filter false

            // 过滤：如需要硬解，仅保留硬件加速解码器
            if (needHardware && !info.hardwareAccelerated) return@filter false

            true
        }
    }

    /**
     * 创建使用过滤后解码器的ExoPlayer
     *
     * @param context 上下文
     * @param needHardware 是否强制硬件加速
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun createExoPlayer(context: Context, needHardware: Boolean): ExoPlayer {
        // The selector captures needHardware, so each player keeps the choice it was built with.
        val filteredSelector = MediaCodecSelector { mime, secure, tunneling ->
            getFilteredDecoderInfos(needHardware, mime, secure, tunneling)
        }
        val rendererFactory =
            DefaultRenderersFactory(context).setMediaCodecSelector(filteredSelector)
        return ExoPlayer.Builder(context, rendererFactory)
            .build()
    }
}
