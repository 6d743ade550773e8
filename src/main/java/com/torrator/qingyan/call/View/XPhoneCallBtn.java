/*
 * A button container that inflates the x_phone_btn layout into itself from each of its three
 * constructors and adds no behavior beyond that, so its look and its children come entirely from
 * that layout.
 */
package com.torrator.qingyan.call.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.call.R;

/**
 *
 * x_phone_btn.xml
 */


public class XPhoneCallBtn extends ConstraintLayout {
    /**
     * 构造函数，创建XPhoneCallBtn实例
     *
     * @param context 上下文环境，用于初始化视图
     */
    public XPhoneCallBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化方法，用于加载和初始化手机呼叫按钮的布局资源
     *
     * @param context 上下文环境，用于获取布局加载器和视图系统
     */
    public final void init(Context context) {
        // attachToRoot is true, so the layout is added into this view rather than returned on its
        // own; calling init a second time would add a second copy.
        LayoutInflater.from(context).inflate(R.layout.x_phone_btn, this, true);
    }

    /**
     * 自定义手机呼叫按钮视图构造函数，用于通过XML布局创建手机呼叫按钮实例
     *
     * @param context 活动的上下文环境，用于访问应用资源和视图层次管理
     * @param attrs   XML布局文件中定义的视图属性集合，包含自定义属性和标准属性
     */
    public XPhoneCallBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 自定义手机通话按钮视图构造函数，创建手机通话按钮实例
     *
     * @param context 上下文环境，用于访问应用资源和系统服务
     * @param attrs 属性集，包含XML中定义的属性
     * @param defStyleAttr 默认样式属性，定义视图的默认样式
     */
    public XPhoneCallBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
