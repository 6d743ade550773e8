/*
 * Shows the about screen with a version label, a manual update check, a license-info link and a
 * back button. Tapping the update row runs checkForUpdate, which builds the check URL and performs
 * the GET on a thread pool. The response body is then posted back to the UI thread and handed to
 * handleUpdateResult. That method parses the update list and either opens UpdateDialog for the
 * first entry that needs installing or toasts that the app is current. The dialog's confirm button
 * starts the download only for a logged-in user.
 */
package com.torrator.qingyan.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.home.ChannelUtils
import app.util.Analytics
import app.util.ApiUrls
import app.util.AppConfig
import app.util.AppContext
import app.util.AppVersionUtils
import app.util.HttpUtils
import app.util.LoginChecker
import app.util.ThreadPool
import app.util.ToastUtils
import app.util.WindowUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.setting.CWebviewActivity
import com.torrator.qingyan.setting.UpdateDialog
import com.torrator.qingyan.update.UpdateInfo
import com.torrator.qingyan.update.UpdateUtils
import org.json.JSONException
import org.json.JSONObject

class AboutUsActivity : BaseActivity(), View.OnClickListener {
    lateinit var mIvAboutBack: ImageView
    lateinit var tvAboutTitle: TextView
    lateinit var mTvAboutVersion: TextView
    lateinit var mLlAboutUpdate: RelativeLayout
    lateinit var mLlLicenseInfo: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        mIvAboutBack = findViewById(R.id.iv_about_back)
        tvAboutTitle = findViewById(R.id.tv_about_title)
        mTvAboutVersion = findViewById(R.id.tv_about_version)
        mLlAboutUpdate = findViewById(R.id.ll_about_update)
        mIvAboutBack.setOnClickListener(this)
        // versionText is a getter, so the version and channel are read again on each access.
        mTvAboutVersion.text = versionText
        mLlAboutUpdate.setOnClickListener(this)
        mLlLicenseInfo = findViewById<RelativeLayout>(R.id.ll_license_info)
        mLlLicenseInfo.setOnClickListener(this)

        WindowUtils.setStatusBarColor(this, R.color.background)
    }

    /**
     * Runs on a pool thread. Each common analytics parameter is URL-encoded and appended, the
     * first after '?' and the rest after '&', and the fixed tag comes last. An empty response
     * posts nothing, so the user sees no toast in that case.
     */
    private fun fetchUpdateInfo(activity: AboutUsActivity) {
        val sb = StringBuffer(UpdateUtils.UPDATE_URL)
        val commonParams = Analytics.getInstance().commonParams!!
        var first = true
        for ((key, value1) in commonParams) {
            val value = HttpUtils.urlEncode(value1.toString())
            sb.append(if (first) "?" else "&")
            sb.append(key)
            sb.append("=")
            sb.append(value)
            first = false
        }
        sb.append("&tag=zhiqi_inapp_upgrade")
        Analytics.getInstance().trackPf("gengxin", "check_start")
        val response = HttpUtils.httpGet(sb.toString(), HashMap<String, String>())
        if (!TextUtils.isEmpty(response)) {
            activity.runOnUiThread(Runnable {
                postUpdateResult(activity, response)
            })
        }
    }

    private fun postUpdateResult(activity: AboutUsActivity, response: String) {
        activity.handleUpdateResult(response)
    }

    /**
     * Captures the activity so that the background task can post its result back through
     * runOnUiThread.
     */
    fun checkForUpdate() {
        val activity = this
        ThreadPool.getExecutor().execute { fetchUpdateInfo(activity) }
    }

    /**
     * Expects a JSON object whose "result" field is itself a JSON-array string of UpdateInfo. An
     * empty "result" shows nothing, and a parse error of any kind shows the failure toast.
     */
    fun handleUpdateResult(result: String) {
        try {
            val response = JSONObject(result)
                .getString("result")
            if (!TextUtils.isEmpty(response)) {
                val updateInfos = Gson().fromJson<List<UpdateInfo>>(
                    response, object :
                        TypeToken<List<UpdateInfo>>() {}.type
                )
                var showUpdate = false
                // Only the first entry accepted by isUpdateNeeded gets a dialog, because the loop
                // stops there.
                for (updateInfo in updateInfos) {
                    if (UpdateUtils.isUpdateNeeded(updateInfo, 1)) {
                        // 显示更新的对话框
                        showUpdate = true
                        showUpdateDialog(updateInfo)
                        break
                    }
                }
                if (!showUpdate) {
                    ToastUtils.showToastOnMain(this, "已是最新版本~")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtils.showToastOnMain(this, "检查更新失败，请稍后再试")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToastOnMain(this, "检查更新失败，请稍后再试")
        }
    }

    /**
     * Appends the channel in parentheses only when it is samsung_pre. The runtime channel is
     * checked first and the configured build channel second. For example, version 3.2.0 on that
     * channel gives "Version 3.2.0 (samsung_pre)".
     */
    val versionText: String?
        get() {
            var versionText = "Version " + AppVersionUtils.getVersionName(this)
            val channel = ChannelUtils.getChannel(AppContext.getInstance().getContext())
            if (TextUtils.equals(channel, "samsung_pre")) {
                versionText += String.format(" (%s)", channel)
            } else {
                val buildChannel = AppConfig.getInstance().getChannelName(AppContext.getInstance().getContext())
                if (TextUtils.equals(buildChannel, "samsung_pre")) {
                    versionText += String.format(" (%s)", buildChannel)
                }
            }
            return versionText
        }

    fun showUpdateDialog(updateInfo: UpdateInfo) {
        val dialog = UpdateDialog(this, this).setCancel(true)
        val title = updateInfo.title
        // A null title falls back to the default heading.
        dialog.setTitle(title ?: "发现新版本啦！")
            .setDescription(updateInfo.description)
            .setDescriptionGravity(Gravity.LEFT or Gravity.CENTER_VERTICAL) // 左对齐
            .setOkText("立即更新")
            .setOnClickListener(object : UpdateDialog.Listener {
                override fun onOkClick() {
                    // When checkLogin returns null, nothing is downloaded.
                    var user = LoginChecker.checkLogin(this@AboutUsActivity)
                    if (user != null) {
                        UpdateUtils.getInstance().downloadUpdate(false)
                    }
                }

                override fun onCancelClick() {}
            })
            .show()
    }

    /**
     * Dispatches by view id, and a null view matches no branch.
     */
    override fun onClick(v: View?) {
        if (v?.getId() == R.id.ll_about_update) {
            checkForUpdate()
        } else if (v?.getId() == R.id.iv_about_back) {
            finish()
        } else if (v?.getId() == R.id.ll_license_info) {
            // The web view screen reads the url and title extras.
            var intent = Intent(this, CWebviewActivity::class.java)
            intent.putExtra("url", ApiUrls.getLicenseInfoUrl())
            intent.putExtra("title", "证照信息")
            startActivity(intent)
        }
    }
}
