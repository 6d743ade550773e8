package com.torrator.qingyan.bean

import android.net.Uri
import com.google.gson.annotations.SerializedName

/**
 * 拍照数据模型
 */
data class OnceCaptureOutputData(
    @SerializedName("page_id")
    val pageId: String? = null,
    //压缩缓存图
    @SerializedName("page_url")
    val pageUrl: String? = null,
    // 原图，单图的截图
    @SerializedName("page_origin_url")
    val pageOriginUrl: String? = null,
    // 在作答区所有的题
    @SerializedName("img_urls")
    val imgUrls: List<OneQuestionOutputData> = emptyList(),
    // 本地图片地址
    @Transient
    val localUri: Uri? = null,
    // OCR状态
    @Transient
    val ocrStatus: OcrStatus? = null,
    // OCR接口错误码
    @Transient
    val ocrErrorCode: Int? = null,
    // 是否发送成功标记
    @Transient
    val lastSuccessStatus: Boolean = true,
    // 识别结果是否为单题
    @Transient
    val isSingleQuestion: Boolean = false,
    // 是否为追加（而非替换重拍项）的页
    @Transient
    val addComplete: Boolean = false,
)
