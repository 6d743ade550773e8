/*
 * A full-screen dialog that introduces the memory feature when it first triggers, keyed by a
 * history id and a memory id passed in through fragment arguments. newInstance stores both ids.
 * onCreateDialog builds and caches the Dialog once, then initView picks colours for day or night
 * mode, wires three buttons and logs a page-view event. The close button first turns memory saving
 * off on the server. Only when that succeeds does it notify MemoryDialogCallback and ask the
 * server to delete that single memory. setCallback has to be called before the tap, or the
 * notification is skipped.
 */
package com.torrator.qingyan.memory

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.home.ScreenUtils
import app.util.Analytics
import app.util.ApiUrls
import app.util.DarkModeUtils
import app.util.ToastUtils
import com.torrator.qingyan.FullScreenWebViewContainerActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.ReqDeleteMemory
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import logging.Logger2

class FirstMemoryDialog : DialogFragment() {

    /**
     * Cached so that repeated onCreateDialog calls reuse one dialog instead of inflating the
     * layout again.
     */
    private var dialog: Dialog? = null
    private lateinit var ivBg: LinearLayout
    private lateinit var ivTip: TextView

    private var callback: MemoryDialogCallback? = null

    companion object {
        val historyIdKey = "key_history_id"
        val memoryIdKey = "key_memory_id"
        /**
         * The ids live in the arguments Bundle, so they survive fragment recreation.
         */
        fun newInstance(historyId: String, memoryId: String): FirstMemoryDialog {
            val dialog = FirstMemoryDialog()
            dialog.arguments = Bundle().apply {
                putString(historyIdKey, historyId)
                putString(memoryIdKey, memoryId)
            }

            return dialog
        }

    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setCallback(callback: MemoryDialogCallback): FirstMemoryDialog {
        this.callback = callback

        return this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity on the first call; without one the dialog stays null and the
        // final dialog!! throws.
        if (dialog == null) {
            activity?.let {
                dialog = Dialog(it, R.style.FullScreenDialogTheme)
                dialog?.let { dlg ->
                    dlg.window!!.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    // Window features must be requested before setContentView below.
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val dialogView = it.layoutInflater.inflate(R.layout.dialog_memory_first, null)
                    dlg.setContentView(dialogView)
                    dlg.setCanceledOnTouchOutside(false)
                    // Neither back nor outside taps close it, so it ends only through dismiss() in
                    // the button handlers.
                    dlg.setCancelable(false)

                    // ColorDrawable(0) is fully transparent, so only the rounded background set in
                    // initView is visible.
                    dlg.window!!.setBackgroundDrawable(ColorDrawable(0))
                    dlg.window!!.setWindowAnimations(R.style.animate_dialog)
                    val wl = dlg.window!!.attributes
                    wl.gravity = Gravity.CENTER
                    // Width matches the screen width; height is left to the layout.
                    wl.width = ScreenUtils.getScreenWidth(activity)
                    wl.alpha = 1.0f
                    wl.dimAmount = 0.5f
                    dlg.window!!.attributes = wl

                    initView(dialogView)
                }
            }
        }

        // Runs on every call, cached dialog included, so the navigation bar is hidden again each
        // time.
        dialog?.window!!.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        return dialog!!
    }

    fun initView(root: View) {
        ivBg = root.findViewById(R.id.ll)
        ivTip = root.findViewById(R.id.first_tip)
        // Night mode gets a dark background with near-white text, day mode a light background with
        // text_b1.
        val hasDark: Boolean = DarkModeUtils.isNightModeActive(activity)
        if (hasDark) {
            ivBg.setBackgroundResource(R.drawable.bg_20_222)
            ivTip.setTextColor(resources.getColor(R.color.white_alpha90))
        } else {
            ivBg.setBackgroundResource(R.drawable.bg_20_fff)
            ivTip.setTextColor(resources.getColor(R.color.text_b1))
        }

        // Only logs and dismisses; ctvl 1 tells it apart from the tv_go button, which logs the
        // same event name.
        root.findViewById<TextView>(R.id.tv_know).setOnClickListener {
            with(HashMap<String, String>()) {
                put("ct", "memory_trigger_click")
                put("ctvl", "1")
                put("bt", "cl")
                Analytics.getInstance().trackClickWithParams("", this)
            }
            dismiss()
        }
        root.findViewById<TextView>(R.id.tv_close_memory).setOnClickListener {
            with(HashMap<String, String>()) {
                put("ct", "memory_close_click")
                put("bt", "cl")
                Analytics.getInstance().trackClickWithParams("", this)
            }
            // Missing arguments become empty strings. If either id is empty, the tap only logs and
            // the dialog stays open.
            val historyId: String = arguments?.getString(historyIdKey)?:""
            val memoryId = arguments?.getString(memoryIdKey)?:""

            if (!TextUtils.isEmpty(historyId) && !TextUtils.isEmpty(memoryId)) {
                closeMemory(historyId, memoryId)
            }
        }
        (root.findViewById<TextView>(R.id.tv_go)).setOnClickListener {
            with(HashMap<String, String>()) {
                put("ct", "memory_trigger_click")
                put("ctvl", "2")
                put("bt", "cl")
                Analytics.getInstance().trackClickWithParams("", this)
            }
            // Opens the memory intro page in a full-screen web view, then closes the dialog.
            val intent = Intent(root.context, FullScreenWebViewContainerActivity::class.java)
            intent.putExtra("url", ApiUrls.getMemoryIntroUrl())
            startActivity(intent)
            dismiss()
        }

        // Logged once, when the view is first built.
        with(HashMap<String, String>()) {
            put("ct", "memory_trigger_pop")
            put("bt", "pv")
            Analytics.getInstance().trackClickWithParams("", this)
        }
    }

    fun closeMemory(historyId: String, memoryId: String) {
        // Saving is switched off first, and deleting the memory is requested only inside that
        // success branch.
        AMServer.updateMemorySaveState(false, object : AMRetrofitCallback<Any>() {
            override fun success(data: Any?) {
                // The toast tells the user where memory can be turned back on.
                ToastUtils.showToastAsync("后续可在“个人中心-智启记忆”中开启")
                callback?.onMemoryClosed()
                // "main_chat" goes in first, then the memory id and history id; a failure here is
                // only logged.
                AMServer.deleteMemory(
                    ReqDeleteMemory(
                        "main_chat",
                        memoryId,
                        historyId
                    ), object : AMRetrofitCallback<Any>() {
                        override fun success(data: Any?) {
                        }

                        override fun failed(err_code: Int, err_message: String) {
                            Logger2.log("---> 获取记忆 关闭后，删除单条记忆：$err_message")
                        }
                    })
                // Dismisses without waiting for the delete request to finish.
                dismiss()
            }

            // On failure the dialog stays open, so the user can tap close again.
            override fun failed(err_code: Int, err_message: String) {
                ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                Logger2.log("---> 获取记忆 关闭：$err_message")
            }
        })
    }

    /**
     * Called after saving is switched off on the server.
     */
    interface MemoryDialogCallback {
        fun onMemoryClosed()
    }


}
