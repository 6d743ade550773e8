/*
 * Shows a centered, non-cancelable upsell dialog that sends the user to the membership purchase
 * screen. The companion show2 builds and shows it, and onCreate then sets the layout, sizes the
 * window and binds the views. The mode value picks the analytics event, the intent extras and
 * whether the cancel button appears. In mode 1, that button asks the server to switch the
 * automatic cloud storage setting. The dark flag picks white or the regular text color for the
 * title and the benefits text.
 */
package app.popup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.home.ScreenUtils
import app.util.Analytics
import app.util.AppConfig
import app.util.ToastUtils
import app.util.setVisible
import com.torrator.qingyan.R
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import com.torrator.qingyan.pay.ActivateMemberActivity
import org.json.JSONObject

 class UpgradeVipDialog(
    private val activity: Activity,
    private val mode: Int, // 1表示存储不足弹窗，2表示多视频弹窗
    @param:DrawableRes private val imageRes: Int,
    private val dark: Boolean, // true表示字体颜色为白色
    @param:StringRes private val benefitsTextRes: Int,
) : Dialog(activity, R.style.AlertDialogStyle) {




    /* ================= 构造入口 ================= */

    companion object {
        /**
         * A null activity makes this a no-op, so no dialog is created or shown.
         */
        fun show2(activity: Activity?, mode: Int, @DrawableRes imageRes: Int, dark: Boolean, @StringRes benefitsTextRes: Int) {
            if (activity == null) return
            val dialog = UpgradeVipDialog(activity, mode, imageRes, dark, benefitsTextRes)
            dialog.show()
        }
    }

    /* ================= UI 配置 ================= */

    private fun setupWindow() {
        window?.apply {
            attributes?.apply {
                // Width is the screen width minus ScreenUtils.dp2px(activity, 90f); if that
                // returns 270 on a 1080-pixel-wide screen, the dialog is 810 pixels wide.
                width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 90f)
                gravity = Gravity.CENTER
                // With centered gravity, the negative y offset lifts the dialog 50 pixels above
                // the vertical middle.
                y = -50
            }
        }
        // Back presses and outside taps do not close it; only the close icon, the cancel button or
        // the confirm button dismiss it.
        setCancelable(false)
    }

    private fun applyTextColor(textView: TextView) {
        if (dark) {
            textView.setTextColor(activity.getColor(R.color.white))
        } else {
            textView.setTextColor(activity.getColor(R.color.engine_text))
        }
    }

    private fun bindViews() {
        findViewById<ImageView>(R.id.ivBg).setImageResource(imageRes)
        findViewById<TextView>(R.id.tvBenefitsTips).apply {
            text = activity.getString(benefitsTextRes)
            applyTextColor(this)
        }
        findViewById<TextView>(R.id.tvTitle).apply {
            applyTextColor(this)
        }
        findViewById<TextView>(R.id.tvConfirm).apply {
            // Four colors run left to right, and the 45dp corner radius rounds the ends of the
            // button.
            val drawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                    activity.getColor(R.color.vip_upgrade_btn_bg_gradient1),
                    activity.getColor(R.color.vip_upgrade_btn_bg_gradient2),
                    activity.getColor(R.color.vip_upgrade_btn_bg_gradient3),
                    activity.getColor(R.color.vip_upgrade_btn_bg_gradient4)
                )
            )
            drawable.cornerRadius = ScreenUtils.dp2px(activity, 45f).toFloat()
            background = drawable
            setOnClickListener { goToMemberPage() }
        }

        val btnNoAutoUpload = findViewById<TextView>(R.id.tvCancel)
        // The cancel button is shown only in mode 1.
        btnNoAutoUpload.setVisible(mode == 1)
        btnNoAutoUpload.setOnClickListener { disableCloudKnow() }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    /* ================= 网络请求 ================= */

    private fun disableCloudKnow() {
        val map = JSONObject().apply {
            // The request body carries the negation of the cached flag, so the call toggles the
            // current state.
            put("enabled", AppConfig.getInstance().isCloudKnowOpen.not())
        }
        AMServer.upDateCloudKnowOpenState(map, object : AMRetrofitCallback<Any>() {
            override fun success(response: Any?) {
                // The local flag flips only after the server confirms, so a failure leaves it
                // unchanged.
                AppConfig.getInstance().isCloudKnowOpen = !AppConfig.getInstance().isCloudKnowOpen
                // The callback can arrive after the activity starts finishing, so the toast is
                // skipped then.
                if (!activity.isFinishing) {
                    ToastUtils.showToastOnMain(activity, "已关闭文档、图片自动云存储")
                }
            }

            override fun failed(code: Int, message: String) {
                if (!activity.isFinishing) {
                    ToastUtils.showToastOnMain(activity, "关闭自动云存储失败，请稍后重试")
                }
            }

        })
        // The dialog closes at once, without waiting for the response.
        dismiss()
    }

    /**
     * 跳转到会员页面
     */
    private fun goToMemberPage() {
        val map = HashMap<String, String>()
        // Only mode 1 records a click event, under the cloud category with ct set.
        if (mode == 1) {
            map["ct"] = "cloud_storage_notenough_click"
            Analytics.getInstance().trackClickWithParams("cloud", map)
        }
        val intent = Intent()
        intent.setClassName(activity, ActivateMemberActivity::class.java.name)
            // Mode 2 adds a pay source and a multi-video origin, while every other mode is
            // reported as cloud space full.
            if (mode == 2) {
                intent.putExtra("param_pay_source", "qingying")
                intent.putExtra("from", "vip_app_video_multiple")
            } else {
                intent.putExtra("from", "vip_app_cloud_space_full")
            }
        activity.startActivity(intent)
        dismiss()
    }

    /* ================= 生命周期 ================= */

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The layout must be set before bindViews, which looks up its views in it.
        setContentView(R.layout.dialog_upgrade_vip_benefits)
        setupWindow()
        bindViews()
    }
}
