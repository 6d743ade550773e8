/*
 * Shows a top-of-screen invitation card with an agent's avatar and name, which the user can
 * accept, decline or swipe away. onCreate inflates the layout, loads the avatar through Glide as a
 * circle, sets up the window and listeners, and, when the context is a LifecycleOwner, schedules
 * an automatic exit after four seconds. onStart plays the slide-in. The hang-up and connect
 * buttons call dismiss directly, while the swipe and the timer go through animateOut, which
 * dismisses only once the slide-out ends.
 */
package com.torrator.qingyan.llj

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.DialogLljCallInviteBinding
import app.util.Analytics
import app.util.throttleClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torrator.qingyan.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class AgentConnectDialog(
    private val context: Context,
    private val avatar: String,
    private val agentName: String,
    private val onClickConnect: () -> Unit
) : Dialog(context, R.style.dialog) {
    private lateinit var binding: DialogLljCallInviteBinding

    // 动画参数
    private val hiddenTranslationY =
        -TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 110f, Resources.getSystem().displayMetrics
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogLljCallInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvTitle.setText(agentName)
        Glide.with(context)
            .load(avatar)
            .placeholder(R.drawable.icon_title_avatar_default)
            .error(R.drawable.icon_title_avatar_fail_default)
            .apply(RequestOptions.circleCropTransform())
            .into(binding.ivAvatar)

        initWindowSetting()
        setupListeners()

        // 自动消失逻辑
        val lifecycleOwner = context as? LifecycleOwner
        // Runs only if the context is a LifecycleOwner, so other contexts get no timeout; the job
        // lives in the owner's scope, so if the dialog is already gone after 4000ms, animateOut
        // still runs but its isShowing check skips the dismiss.
        lifecycleOwner?.lifecycleScope?.launch {
            delay(4000)
            animateOut()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate, so binding is set; the card fades in while sliding down from
        // hiddenTranslationY to 0 over 500ms.
        binding.root.elevation = 50f

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.root, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(binding.root, "translationY", hiddenTranslationY, 0f)
            )
            interpolator = android.view.animation.DecelerateInterpolator()
            duration = 500
        }.start()
    }

    private fun setupListeners() {

        binding.root.setOnTouchListener(object : View.OnTouchListener {
            private var downY = 0f
            private var downTime = 0L
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    // Consuming the down event is what makes the view receive the matching
                    // ACTION_UP.
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                        downTime = System.currentTimeMillis()
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        val upY = event.y
                        val duration = System.currentTimeMillis() - downTime

                        // 移动距离小于10且时间小于200ms视为点击，不处理
                        if (abs(upY - downY).let { it < 10 } && duration < 200) {
                            return true
                        }
                        // Positive dY means an upward swipe: down at y=120 and up at y=40 gives
                        // 80, above the 50px threshold, so the card slides out; a downward drag
                        // gives a negative value and is ignored.
                        val dY = downY - upY
                        if (dY > 50f && isShowing) animateOut()
                        return true
                    }
                }
                return false
            }
        })

        binding.ivHangUp.throttleClick {
            Analytics.getInstance().trackClickWithParams(
                "celebrity",
                mapOf(
                    "ct" to "llj_invitation_click",
                    "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent),
                    "ctvl" to "off"
                )
            )
            dismiss()
        }
        binding.ivConnect.throttleClick {
            Analytics.getInstance().trackClickWithParams(
                "celebrity",
                mapOf(
                    "ct" to "llj_invitation_click",
                    "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent),
                    "ctvl" to "on"
                )
            )
            // The callback runs before dismiss, while the dialog is still showing.
            onClickConnect.invoke()
            dismiss()
        }
    }

    // 工具方法

    private fun initWindowSetting() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.apply {
            gravity = Gravity.TOP
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Not focusable and not touch-modal, so touches outside the card reach the window
            // below; with cancellation disabled, the card leaves only through the buttons, the
            // swipe or the timer.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun animateOut() {

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.root, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(binding.root, "translationY", 0f, hiddenTranslationY)
            )
            interpolator = android.view.animation.DecelerateInterpolator()
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The isShowing check keeps the timer and a swipe from both dismissing the
                    // dialog.
                    if (isShowing) dismiss()
                }
            })
        }.start()
    }

    companion object
}
