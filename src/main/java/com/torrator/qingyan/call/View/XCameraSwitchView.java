package com.torrator.qingyan.call.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.call.R;

/**
 * 相机切换按钮
 * x_camera_switch.xml
 */


public class XCameraSwitchView extends ConstraintLayout {
    /**
     * 构造函数，创建XCameraSwitchView实例
     *
     * @param context 上下文环境，用于访问应用资源和系统服务
     */
    public XCameraSwitchView(@NonNull Context context) {
        // Every constructor calls init, so the view has its children however it is created.
        super(context);
        init(context);
    }

    /**
     * 初始化视图布局，加载指定的相机切换按钮布局文件
     *
     * @param context 上下文环境，用于获取布局加载器和资源访问
     */
    public final void init(Context context) {
        // attachToRoot is true, so the layout's views become direct children of this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.x_camera_switch, this, true);
    }

    /**
     * 相机切换按钮构造函数，创建相机切换按钮实例
     *
     * @param context 应用程序上下文环境
     * @param attrs   属性集，包含XML中定义的属性和自定义属性
     */
    public XCameraSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数，创建XCameraSwitchView实例
     *
     * @param context 上下文环境，用于初始化视图
     * @param attrs 属性集，包含XML中定义的自定义属性
     * @param defStyleAttr 默认样式属性，定义视图的默认样式来源
     */
    public XCameraSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
