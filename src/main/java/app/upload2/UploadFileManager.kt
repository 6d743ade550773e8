/*
 * Keeps a capped list of document attachments, uploads each one and reports the state of the list
 * to a host screen. URIs from a picker result or from callers are filtered by size and MIME type
 * and turned into UpFileBean rows. The rows go into a UploadFileAdapter, and an okhttp Call is
 * started for each one. Each Call is kept in a map keyed by URI so it can be cancelled later.
 * FileUploadCallback writes each result back onto its bean (100 done, 101 failed; 102 is set while
 * uploading) and notifies the UploadListener. The query methods read only those bean states from
 * the adapter.
 */
package app.upload2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aitools.UploadFileAdapter
import app.home.ImagePathUtil
import logging.Logger2
import app.util.Analytics
import app.util.ToastUtils
import app.util.UploadHelper
import com.torrator.qingyan.bean.UpFileBean
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import okhttp3.Call
import java.util.HashMap

class UploadFileManager(private val activity: androidx.fragment.app.FragmentActivity) {

    /**
     * Host-side hooks; every call goes through the nullable listener, so events before setListener
     * are simply dropped.
     */
    interface UploadListener {
        fun onUploadComplete(url: String, fileName: String, contentLength: Long)
        fun onAllFailed()
        fun onProgress(show: Boolean, progress: Double)
        fun onBusyChanged(busy: Boolean)
        fun onItemClick(item: UpFileBean?)
        fun onDataChanged()
    }

    private var listener: UploadListener? = null
    private val logTag = "UploadFileManager"
    private val adapter = UploadFileAdapter()
    private var assistantId: String = ""
    /**
     * notifyProgress shows progress only when the list holds more than this many items, so at
     * least two.
     */
    private val checkThreshold = 1

    // 添加一个 Map 来跟踪每个 URI 的下载状态
    private val calls = HashMap<Uri, Call>(getMaxCount())


    /**
     * Ties one UploadHelper result back to the bean it was created for, reaching into the
     * manager's private adapter, map and listener.
     */
    class FileUploadCallback(private val bean: UpFileBean, private val manager: UploadFileManager) : UploadHelper.UploadCallback {

        override fun onSuccess(onlinePath: String, contentLength: Long) {
            bean.uploadState = 100
            bean.onlinePath = onlinePath
            bean.contentLength = contentLength
            Logger2.debug(manager.logTag, "----> refreshItem up success: name =${bean.fileName}, size=${contentLength} ,onlinePath= $onlinePath")
            manager.adapter.refreshItem(bean)
            // Dropping the finished Call here means cancelAll and item deletion no longer cancel
            // it.
            manager.calls.remove(bean.uri)
            // Progress is recomputed after contentLength is stored, so this file's size is
            // included in the total.
            manager.notifyProgress()

            manager.listener?.onUploadComplete(onlinePath, bean.fileName!!, contentLength)
        }

        override fun onFailure(msg: String, code: Int) {
            // The message and code are not used; the bean is only marked as failed.
            manager.markUploadFailed(bean)
        }
    }

     /**
      * Non-OK results are ignored without a toast. Both clipData and data are read, and the none
      * check stops a URI in both from being added twice. isFileTooLarge shows its own toast for
      * each file it rejects.
      */
     fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data ?: return
            if (data.data == null && (data.clipData == null || data.clipData!!.itemCount == 0)) {
                ToastUtils.showToastAsync("请选择文件")
                return
            }

            val fileList = ArrayList<UpFileBean>()
            // 处理多个文件（ClipData）
            if (data.clipData != null && data.clipData!!.itemCount > 0) {
                val count = data.clipData!!.itemCount
                for (i in 0 until count) {
                    val uri = data.clipData!!.getItemAt(i).uri
                    if (fileList.none { it.uri == uri } && !isFileTooLarge(uri) && isSupportedType(activity, uri)) {
                        fileList.add(buildUpFileBean(uri))
                    }
                }
            }
            // 处理单个文件（Data）
            if (data.data != null) {
                val uri = data.data!!
                if (fileList.none { it.uri == uri } && !isFileTooLarge(uri) && isSupportedType(activity, uri)) {
                    fileList.add(buildUpFileBean(uri))
                }
            }
            if (fileList.isEmpty()) {
                ToastUtils.showToastAsync("请选择文件")
                return
            }
            // Over the cap, the head of the new list fills the free slots. For example, with 7
            // items and 5 picked, 12 > 10, so only the first 3 are uploaded. With 10 items already
            // shown, subList(0, 0) is empty and nothing starts.
            if (fileList.size + adapter.itemCount > getMaxCount()) {
                ToastUtils.showToastAsync("最多上传${getMaxCount()}个文件")
                val truncatedList = fileList.subList(0, getMaxCount() - adapter.itemCount)
                startUploads(truncatedList)
            } else {
                startUploads(fileList)
            }
        }
    }

    /**
     * Results from the returned launcher flow into onActivityResult. Under the Activity Result
     * API, this must be called while the fragment is being set up.
     */
    fun registerPicker(fragment: androidx.fragment.app.Fragment): ActivityResultLauncher<Intent> {
        return fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onActivityResult(result) }
    }

    // 供外部查询
    fun isEmpty(): Boolean = adapter.itemCount == 0

    fun setAssistantId(assistantId: String) {
        this.assistantId = assistantId
    }

    /**
     * Sets failure state 101, refreshes the row and tracks the URI. onAllFailed fires only when
     * every row in the adapter is failed.
     */
    fun markUploadFailed(bean: UpFileBean?) {
        bean ?: return
        bean .uploadState = 101
        adapter.refreshItem(bean)

        // 上报文件上传失败
        bean.uri?.let {
            val map = hashMapOf<String, String>()
            map["ct"] = "input_file_failed"
            map["ctvl"] = "$it"

            Analytics.getInstance().trackPageView("detail", map)
        }
        if (allUploadsFailed()) {
            listener?.onAllFailed()
        }
    }

    fun setListener(callback: UploadListener) {
        this.listener = callback
    }

    /**
     * Unlike the picker path, this has no duplicate check, and an oversized batch is rejected
     * whole. For example, 8 existing + 3 valid gives 11 > 10, so nothing is added.
     */
    fun addUris(uriList: ArrayList<Uri>) {
        if (uriList.isNullOrEmpty()) {
            ToastUtils.showToastAsync("请选择文件")
            return
        }
        val fileList = ArrayList<UpFileBean>()
        for (uri in uriList) {
            if (!isFileTooLarge(uri) && isSupportedType(activity, uri)) {
                fileList.add(buildUpFileBean(uri))
            }
        }
        if (fileList.isEmpty()) {
            ToastUtils.showToastAsync("请选择文件")
            return
        }
        if (fileList.size + adapter.itemCount > getMaxCount()) {
            ToastUtils.showToastAsync("最多上传${getMaxCount()}个文件")
        } else {
            startUploads(fileList)
        }
    }

    private fun startUploads(fileBeans: List<UpFileBean>) {
        // Rows are added before uploading because uploadFile may call markUploadFailed at once,
        // and that refreshes the bean in the adapter.
        adapter.addItems(fileBeans)
        listener?.onDataChanged()
        for (fileBean in fileBeans) {
            val call = uploadFile(fileBean)
            // A null Call means the bean was already marked failed, so there is nothing to track
            // or cancel.
            call?.let {
                calls[fileBean.uri!!] = it
            }
        }
    }

    /**
     * Adds an already-uploaded bean with no Call and no cap check, then recomputes progress and
     * tracks the popup event.
     */
    fun addUploadedItem(data: UpFileBean) {
        adapter.addItem(data)
        listener?.onDataChanged()
        notifyProgress()
        val map = hashMapOf<String, String>()
        map["ct"] = "file_uploaded_pop"
        map["asid"] = assistantId
        map["ctvl"] = "文件"
        map["pds"] = "输入框"
        Analytics.getInstance().trackPageView("chat", map)
    }
    fun addUri(uri: Uri) {
        val fileList = ArrayList<UpFileBean>()
        // Only the size is checked here; the MIME filter used by the other entry points is not
        // applied.
        if (!isFileTooLarge(uri)) {
            fileList.add(buildUpFileBean(uri))
        } else {
            return
        }
        if (fileList.isEmpty()) {
            ToastUtils.showToastAsync("请选择文件")
        } else {
            if (fileList.size + adapter.itemCount > getMaxCount()) {
                ToastUtils.showToastAsync("最多上传${getMaxCount()}个文件")
            } else {
                startUploads(fileList)
            }

        }
    }

    /**
     * Beans are shown as they are, with no upload started. Over the cap, the list is cut to the
     * free slots as in onActivityResult.
     */
    fun addFiles(data: List<UpFileBean>) {
        if (data.size + adapter.itemCount > getMaxCount()) {
            ToastUtils.showToastAsync("最多上传${getMaxCount()}个文件")
            val truncatedList = data.subList(0, getMaxCount() - adapter.itemCount)
            adapter.addItems(truncatedList)
        } else {
            adapter.addItems(data)

        }

        listener?.onDataChanged()
        notifyProgress()
        val map = hashMapOf<String, String>()
        map["ct"] = "file_uploaded_pop"
        map["asid"] = assistantId
        map["ctvl"] = "文件"
        map["pds"] = "输入框"
        Analytics.getInstance().trackPageView("chat", map)
    }

    // 内部封装
    private fun buildUpFileBean(uri: Uri): UpFileBean {
        val bean = UpFileBean()
        bean.uri = uri
        bean.fileName = ImagePathUtil.getFileName(activity, uri)
        bean.fileType = ImagePathUtil.getFileType(bean.fileName)
        bean.fileSize = ImagePathUtil.getStreamSize(activity.contentResolver, uri)
        // New rows start at 102, so noneQueued stays false until each callback or failure changes
        // the state.
        bean.uploadState = 102
        return bean
    }

    // 供外部查询
    fun allUploadsFailed(): Boolean {
        val count = if (!isEmpty()) {
            adapter.items.count { it.uploadState == 101 }
        } else 0
        // Requiring count > 0 means an empty list never counts as all failed.
        return count > 0 && count == adapter.itemCount
    }

    fun noneQueued(): Boolean {
        // Also true for an empty list.
        return adapter.items.none { it.uploadState == 102 }
    }

    /**
     * Reports 120000 divided by the summed contentLength. For example, files of 100000 and 140000
     * total 240000, giving onProgress(true, 0.5). A total of 120000 or less, or at most one item,
     * hides the indicator.
     */
    private fun notifyProgress() {
        if (adapter.itemCount > checkThreshold) {
            Logger2.debug("-", "--- 智启百分比 检查文件内容contentLength size = ${adapter.items.size}")

            var totalContentLength = 0L
            val items = adapter.items
            for (item in items) {
                totalContentLength += item.contentLength
            }
            if (totalContentLength > 120000) {
                val progress = 120000.toDouble() / totalContentLength
                listener?.onProgress(true, progress)
            } else {
                listener?.onProgress(false, 0.0)
            }
        } else {
            listener?.onProgress(false, 0.0)
        }
    }

    private fun isFileTooLarge(uri: Uri): Boolean {
        val size = ImagePathUtil.getStreamSize(activity.contentResolver, uri)
        // The limit is 100 * 1024 * 1024 = 104857600 bytes. Sizes below 1 (zero or unreadable) are
        // also rejected with the same toast.
        if (size >= 100 * 1024 * 1024L || size < 1) {
            ToastUtils.showToastAsync("文件大小限制为100M")
            return true
        }
        return false
    }

    // 供外部查询
    fun hasFailed(): Boolean = adapter.items.any { it.uploadState == 101 }

    /**
     * all() on an empty list returns true.
     */
    fun isAllUploaded(): Boolean = adapter.items.all { it.uploadState == 100 }

    // 供外部查询
    fun hasSuccessfulUpload(): Boolean {
        return adapter.items.any { it.uploadState == 100 }
    }

    /**
     * Clears the rows and cancels every tracked Call. Finished uploads were already removed from
     * the map, so only in-flight ones are cancelled.
     */
    fun cancelAll() {
        if (adapter.itemCount == 0 && calls.isEmpty()) return
        adapter.clear()
        if (calls.isNotEmpty()) {
            for (entry in calls) {
                entry.value.cancel()
            }
            calls.clear()
        }
        listener?.onBusyChanged(false)
    }

    // 供外部查询
    fun getCount(): Int {
        return adapter.itemCount
    }

    // 供外部查询
    fun getItems(): List<UpFileBean> {
        return adapter.items
    }

    private fun getMimeType(context: Context, uri: Uri): String? {
        // The content resolver's type is tried first. When it is null, the type comes from the
        // extension of the URI path.
        var mimeType = context.contentResolver.getType(uri)

        if (mimeType == null && uri.path != null) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.path)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension!!.lowercase())
        }
        return mimeType
    }

    /**
     * Also used as the initial capacity of the calls map.
     */
    fun getMaxCount(): Int {
        return 10
    }

    // 内部私有方法
    private fun isSupportedType(context: Context?, uri: Uri?): Boolean {
        if (context == null || uri == null) return false
        val mimeType = getMimeType(context, uri)?.lowercase() ?: return false
        // Accepts PDF, Word, Excel and PowerPoint in both legacy and OOXML forms, plus plain text.
        // Any other type returns false with no toast.
        return when (mimeType) {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain" -> true
            else -> false
        }
    }

    private fun uploadFile(bean: UpFileBean?): Call? {
        val ctx = activity
        val file = bean
        if (ctx == null || file == null) {
            Logger2.debug(logTag, "----> goUploadFile 参数 null: ")
            markUploadFailed(bean)
            return null
        }

        // assistantId is read when the call is created, so setAssistantId must run before uploads
        // start.
        val call = UploadHelper.createUploadCall(ctx, file.uri, assistantId)
        if (call == null) {
            Logger2.debug(logTag, "----> goUploadFile call null: ")
            markUploadFailed(bean)
            return null
        }
        UploadHelper.enqueueUploadCall(call, FileUploadCallback(file, this))
        return call
    }

     fun bindRecyclerView(recyclerView: RecyclerView, isDarkMode: Boolean) {
        // The attachment chips scroll sideways, and fixed size skips re-measuring the RecyclerView
        // when items change.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        adapter.setDarkMode(isDarkMode)

        adapter.setOnItemClickListener(object : UploadFileAdapter.UploadItemListener {
            override fun onItemSelected(data: UpFileBean?, pos: Int) {
                listener?.onItemClick(data)
                val map = hashMapOf<String, String>()
                map["ct"] = "input_file_click"

                Analytics.getInstance().trackClickWithParams("detail", map)
            }

            // With rows left, only the Call whose key matches the deleted URI is cancelled and
            // removed. URIs are map keys, so the loop can stop at the first match. Progress and
            // the all-failed check are then recomputed for the remaining rows.
            override fun onItemDelete(data: UpFileBean?, pos: Int) {
                data?.let {
                    if (adapter.itemCount == 0) cancelAll()
                    else {
                        // 删除下载数组中的对象
                        val iterator = calls.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            if (entry.key == data.uri) {
                                entry.value.cancel()
                                iterator.remove()
                                break
                            }
                        }
                    }

                    notifyProgress()
                    if (allUploadsFailed()) {
                        listener?.onAllFailed()
                    }
                    // 取消上传按钮埋点
                    val map = hashMapOf<String, String>()
                    map["ct"] = "input_file_delete"
                    data.onlinePath?.let {
                        map["ctvl"] = it
                    }

                    Analytics.getInstance().trackClickWithParams("detail", map)
                }
            }

            // Puts the row back to 102 and starts a fresh Call, which replaces any earlier entry
            // for the same URI. The retry event is tracked only when the bean already has an
            // onlinePath.
            override fun onItemRetry(data: UpFileBean, pos: Int) {
                data.uploadState = 102
                adapter.refreshItem(data)
                val call = uploadFile(data)
                if (call != null) {
                    calls[data.uri!!] = call
                    data.onlinePath?.let {
                        // 重新上传按钮埋点
                        val map = hashMapOf<String, String>()
                        map["ct"] = "input_file_reload"
                        map["ctvl"] = it
                        Analytics.getInstance().trackClickWithParams("detail", map)
                    }
                }
            }
        })
    }
}
