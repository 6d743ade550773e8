package camera.capture

import android.net.Uri
import com.torrator.qingyan.bean.OcrStatus

/**
 * 拍照结果数据
 */
data class PicData(
  val uri: Uri?,
  val url: String?,
  val pageId: String?,
  val ocrStatus: OcrStatus? = null
)
