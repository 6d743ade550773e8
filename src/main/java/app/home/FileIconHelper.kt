/*
 * Maps a file extension to an upload icon drawable and sets it on an ImageView.
 */
package app.home

import android.text.TextUtils
import android.widget.ImageView

import com.torrator.qingyan.R

/**
 * 文件类型图标帮助类
 */
object FileIconHelper {

    /**
     * 根据文件类型设置对应的 ImageView 图标
     *
     * @param view 用于显示文件类型图标的 ImageView
     * @param fileType 文件类型的扩展名，例如 "pdf", "xlsx", "txt", "pptx" 等
     */
    fun setFileTypeIcon(view: ImageView, fileType: String) {
        // An empty type gets the default icon without reaching the match.
        if (TextUtils.isEmpty(fileType)) {
            view.setImageResource(R.drawable.ic_upload_default)
            return
        }
        // Matching ignores case, so "PDF" and "pdf" give the same icon; Word and text types share
        // one icon, and unknown types get the default.
        when (fileType.lowercase()) {
            "doc", "txt", "docx" -> view.setImageResource(R.drawable.ic_upload_txt)
            "xlsx", "xls" -> view.setImageResource(R.drawable.ic_upload_xlsx)
            "pptx", "ppt" -> view.setImageResource(R.drawable.ic_upload_ppt)
            "pdf" -> view.setImageResource(R.drawable.ic_upload_pdf)
            else -> view.setImageResource(R.drawable.ic_upload_default)
        }
    }
}
