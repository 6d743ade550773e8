/*
 * Bottom input bar that switches between a text field and a press-to-talk area, and passes text,
 * voice, call and recommendation actions to the listener in depends. The constructor reads the
 * saved input mode and the call config, sets the button visibility, and then wires the listeners,
 * in that order. The text watcher and updateInputVisibility share the send, voice and call
 * buttons: the mode decides which input is shown, and whether the field is empty decides between
 * send and voice. The call button is revealed only by applyCallLayout, and only when the config
 * enables it.
 */
package com.torrator.qingyan.homepager

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.agent.LLJGreetingData
import com.torrator.qingyan.bean.oaid.LLJConfig
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.getRandomGreetingData
import app.binding.LljInputBinding
import app.util.Analytics
import app.util.AppConfig
import app.util.JsonUtils
import app.util.ToastUtils
import app.util.expandTouchArea
import app.util.hide
import app.util.setVisible
import app.util.show
import app.util.throttleClick
import app.events.GlideVoiceStopper
import logging.Logger2
import app.listener.LLJInputListener

/**
 * LLJInputView - LLJ 页面底部输入栏（发送按钮 + 按压说话 + 输入模式切换）
 */
class LLJInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Listener that receives every user action; while it is null, taps, recordings and fetched
     * greetings are dropped without error.
     */
    var depends: LLJInputListener? = null
    private val binding = LljInputBinding.inflate(LayoutInflater.from(context), this)
    // 是否能发起语音通话：打电话按钮是否展示
    private var callEnabled:Boolean = false
    /**
     * 0：文本输入，1：语音输入
     */
    private var inputMode: Int = 0

    init {
        // Restores the mode that setInputMode saved last time, so the bar reopens in the same
        // mode.
        inputMode = AppConfig.getInstance().getInputMode(context)
        // 12dp on the left, right and bottom with no top padding; setMaskVisible subtracts the
        // same 12dp.
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        )
        setBackgroundResource(R.drawable.bg_llj_input_dialog)

        // 读取 LLJ 配置
        loadLLJConfig()
        // Runs after loadLLJConfig so that callEnabled is already known, although this step itself
        // only switches between field and press area.
        refreshInputMode()
        setupViews()
    }

    private fun refreshInputMode() {
        updateInputVisibility()
    }

    private fun setupViews() {
        // 扩大输入框触摸范围
        binding.etInput.expandTouchArea(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics)
        )

        // 输入框文本变化
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as empty text.
                val value = s?.toString().orEmpty()
                if (value.isEmpty()) {
                    // Re-shows the call button when it is enabled; when callEnabled is false
                    // nothing here makes it visible.
                    applyCallLayout()
                    binding.ivSend.hide()
                    binding.ivVoice.show()
                } else {
                    binding.ivCall.hide()
                    binding.ivSend.show()
                    binding.ivVoice.hide()
                }
            }
        })

        // 按压说话触摸监听
        setupPressToTalk()

        // 发送按钮 - 文字消息发送
        binding.ivSend.throttleClick {
            sendInputText()
        }

        // 语音输入 → 切换到按压说话模式
        binding.ivVoice.throttleClick {
            setInputMode(1)
        }

        // 键盘 → 切换回键盘模式
        binding.ivKeyboard.throttleClick {
            setInputMode(0)
        }

        // 筛子 → 随机推荐
        binding.ivSieve.throttleClick(throttleTime = 2000L) {
            depends?.onSieveClick()
            binding.ivSieve.playAnimation()
            Analytics.getInstance().trackClick("celebrity", "llj_recommend_click")
            fetchRandomGreeting()
        }

        // 电话 → 发起语音通话
        binding.ivCall.throttleClick {
            depends?.onCallClick()
        }
    }

    /** 请求随机推荐语，将返回的 text 交给 [depends] */
    private fun fetchRandomGreeting()
    {
        // The reply is delivered asynchronously through the callback, and the greeting goes to the
        // same onTextSubmit path as typed text, but with isRef = true.
        getRandomGreetingData().enqueue(object : AMRetrofitCallback<LLJGreetingData>() {
            override fun success(data: LLJGreetingData) {
                depends?.onTextSubmit(data.text,isRef = true)
            }

            override fun failed(errorCode: Int, errorMsg: String?) {
                // 错误码 10001 时展示后端 message，其余错误只记录日志
                if (errorCode == 10001 && !errorMsg.isNullOrEmpty()) {
                    ToastUtils.showToastAsync(errorMsg)
                }
                Logger2.d(TAG, "fetchRandomGreeting failed errorCode: $errorCode, errorMsg: $errorMsg")
            }
        })
    }

    /** 配置按压说话触摸监听 */
    private fun setupPressToTalk() {
        binding.tvPressInputArea.setOnTouchListener(object : OnTouchListener {
            private var startY = 0f
            // A Handler made with no arguments uses the looper of the thread that builds the
            // listener, so the long-press runnable runs on that thread.
            private val handler = Handler()
            // Set only by longPressRunnable; on release it tells a real recording apart from a
            // short tap.
            private var isLongPressed = false
            // 是否已上滑超过阈值
            private var isMoveOutMode = false

            private val longPressRunnable = Runnable {
                isLongPressed = true
                depends?.onVoiceRecordStart()
            }

            // Returning true for every event keeps this listener as the receiver of the MOVE and
            // UP events that follow the DOWN.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isMoveOutMode = false
                        isLongPressed = false
                        startY = event.y
                        // Recording starts only when the finger is still down after 400ms; an
                        // earlier UP or CANCEL removes the runnable before it runs.
                        handler.postDelayed(longPressRunnable, 400)
                        // 按下时切换为按下态颜色
                        binding.tvPressInputArea.setTextColor(
                            resources.getColor(R.color.white_alpha60)
                        )
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Screen y grows downward, so sliding up gives a negative delta; for
                        // example, startY 600 and y 350 give -250.
                        val deltaY = event.y - startY
                        // 记录是否已上滑超过阈值
                        if (!isMoveOutMode) {
                            // Once the check returns true with the -200 threshold, the flag stays
                            // set until the next DOWN or UP.
                            isMoveOutMode = GlideVoiceStopper.stopVoiceOnGlide(deltaY, -200)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isMoveOutMode = false
                        handler.removeCallbacks(longPressRunnable)
                        if (!isLongPressed) {
                            // 长按时间太短
                            ToastUtils.showToastAsync("长按时间太短")
                        } else if (!GlideVoiceStopper.stopVoiceOnGlide(event.y - startY, -50)) {
                            // 未上滑超过阈值时松手：结束录音
                            depends?.onVoiceRecordEnd()
                        }
                        // 松开后恢复为正常态颜色
                        binding.tvPressInputArea.setTextColor(
                            resources.getColor(R.color.white)
                        )
                    }
                }
                return true
            }
        })
    }

    /**
     * 读取 LLJ 配置
     * 读取失败时 [callEnabled] 保持默认 false
     */
    private fun loadLLJConfig() {
        // If reading or parsing fails, callEnabled stays false and the layout is not changed.
        try {
            val config = JsonUtils.fromJson(AppConfig.getInstance().getLljConfig(), LLJConfig::class.java)
            callEnabled = config.call_enable
            applyCallLayout()
        } catch (e: Exception) {
            Logger2.e(TAG, "readLLJConfig failed", e)
        }
    }

    /** 提交文本消息 */
    private fun sendInputText() {
        // Null text becomes an empty string, and surrounding whitespace is trimmed before the text
        // is passed on.
        val text = binding.etInput.text?.toString()?.trim().orEmpty()
        depends?.onTextSubmit(text, isRef = false)
        // Clearing the field fires the text watcher's empty branch, which brings back the voice
        // button and, if enabled, the call button.
        binding.etInput.setText("")
    }

    /** 根据 callEnabled 动态调整输入栏布局 */
    private fun applyCallLayout() {
        if (callEnabled) {
            binding.ivCall.show()
            // 右侧留出电话按钮的空间
            val pressAreaParams = binding.tvPressInputArea.layoutParams as MarginLayoutParams
            // Adds a 74dp end margin so the press area does not run under the call button; when
            // disabled the margin is left as set in the layout.
            pressAreaParams.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74f, Resources.getSystem().displayMetrics).toInt()
            binding.tvPressInputArea.layoutParams = pressAreaParams
        }
    }

    private fun setInputMode(value: Int) {
        inputMode = value
        // Saves the mode so that the next instance starts in it, through the call in init.
        AppConfig.getInstance().setInputMode(context,value)
        updateInputVisibility()
    }

    private fun updateInputVisibility() {
        if(inputMode == 0)
        {
            //现在的模式是键盘
            binding.etInput.show()
            binding.tvPressInputArea.hide()
            // 非输入态
            binding.ivVoice.show()
            binding.ivKeyboard.hide()
            // The send button is hidden in both modes; only the text watcher shows it, once the
            // field has text.
            binding.ivSend.hide()
        }
        else{
            //现在的模式是语音
            binding.etInput.hide()
            binding.tvPressInputArea.show()
            // 输入态
            binding.ivVoice.hide()
            binding.ivKeyboard.show()
            binding.ivSend.hide()
        }
    }

    /**
     * 设置蒙版的可见性
     * @param visible true显示蒙版，false隐藏蒙版
     */
    fun setMaskVisible(visible: Boolean) {
        if (visible) {
            // 蒙版高度为 LLJInputView 的高度减去 12dp
            val layoutParams = binding.viewMask.layoutParams
            // The mask covers the view's measured height minus the 12dp bottom padding; for
            // example, a height of 180px at density 3 gives 180 - 36 = 144px.
            layoutParams.height = this.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
            binding.viewMask.layoutParams = layoutParams
        }
        // Hiding only changes visibility, so the last height set stays in place until the next
        // call with true.
        binding.viewMask.setVisible(visible)
    }

    companion object {
        private const val TAG = "LLJInputView"
    }

}
