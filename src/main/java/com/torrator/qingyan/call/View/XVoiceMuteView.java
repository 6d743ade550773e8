/*
 * A mute control that inflates its layout, keeps its icon and tip text, and switches both
 * according to a microphone state. setState stores the state and calls showMuted for MIC_ON or
 * showUnmuted for MIC_OFF. As a result the view shows the mute label while the mic is on and the
 * unmute label while it is off.
 */
package com.torrator.qingyan.call.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.call.R;

/**
 *
 * x_voice_mute.xml     音量静音
 */


public class XVoiceMuteView extends ConstraintLayout {
    public ImageView icon;
    public TextView tips;
    /**
     * Null until the first setState, so the first call with either value is never skipped as a
     * repeat.
     */
    public MicState state;

    /**
     * 构造函数，创建XVoiceMuteView实例
     *
     * @param context 上下文环境，用于初始化视图
     */
    public XVoiceMuteView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化方法，用于加载布局并初始化视图中的UI组件
     *
     * @param context 上下文环境，用于Inflater加载布局
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x_voice_mute, this, true);
        icon = findViewById(R.id.mute_voice_icon);
        tips = findViewById(R.id.mute_voice_tips);
    }

    /**
     * 显示“消除静音”的图标和提示文本
     * 在麦克风关闭时调用
     */
    public final void showUnmuted() {
        // Both show methods do nothing unless both views were found in the layout.
        if (icon != null && tips != null) {
            icon.setImageResource(R.drawable.ic_voice_mute_off_new);
            tips.setText("消除静音");
        }
    }

    /**
     * 显示“静音”的图标和提示文本
     * <p>
     * 在麦克风开启时调用
     * </p>
     */
    public final void showMuted() {
        if (icon != null && tips != null) {
            icon.setImageResource(R.drawable.ic_voice_mute_on_new);
            tips.setText("静音");
        }
    }

    /**
     * 获取当前的麦克风状态
     *
     * @return 返回当前的麦克风状态，可能是MIC_ON或MIC_OFF
     */
    public final MicState getState() {
        return state;
    }

    /**
     * 设置麦克风状态
     *
     * @param state 新的麦克风状态
     */
    public final void setState(MicState state) {
        // Repeating the current state returns early without redrawing. Passing null stores null
        // and leaves the display as it was.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == MicState.MIC_ON) {
            showMuted();
        } else if (state == MicState.MIC_OFF) {
            showUnmuted();
        }
    }

    /**
     * 构造函数，创建XVoiceMuteView实例
     *
     * @param context 上下文环境，用于访问应用资源和系统服务
     * @param attrs 属性集，包含自定义属性和标准属性
     */
    public XVoiceMuteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数，创建XVoiceMuteView实例
     *
     * @param context 上下文环境，用于访问应用资源和主题
     * @param attrs 属性集，包含自定义属性和标准属性
     * @param defStyleAttr 默认样式属性，定义视图的默认样式来源
     */
    public XVoiceMuteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 麦克风状态
     */
    public enum MicState {
        MIC_ON,     // 麦克风打开
        MIC_OFF     // 麦克风关闭
    }


}
