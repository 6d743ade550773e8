/*
 * A settings row that inflates a name, a description and an on/off icon into itself and fills them
 * from its own XML attributes. Every constructor runs init, which reads the attributes when
 * present, inflates the layout, sets both texts and draws the icon for breakOn. setBreakStatus
 * later changes only the flag and the icon, not the texts.
 */
package com.torrator.qingyan.call.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.call.R;

public class BreakItemView extends ConstraintLayout {
    public TextView nameView, descView;
    public ImageView statusIcon;
    public boolean breakOn = false;
    public String breakName = "";
    /**
     * These empty defaults apply only when no attributes are given. With attributes, a missing
     * name or description is read as null.
     */
    public String breakDesc = "";

    /**
     * 构造函数，创建BreakItemView实例。
     * 用于在代码中动态创建视图组件。
     * @param context 上下文环境
     */
    public BreakItemView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 初始化BreakItemView组件及其属性设置
     *
     * @param context 上下文环境，用于加载资源和属性
     * @param attrs 可选的属性集，包含自定义XML属性；可能为null
     */
    public final void init(Context context, AttributeSet attrs) {
        // 处理XML属性
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BreakItemView);
            breakOn = typedArray.getBoolean(R.styleable.BreakItemView_breakStatus, false);
            breakName = typedArray.getString(R.styleable.BreakItemView_breakName);
            breakDesc = typedArray.getString(R.styleable.BreakItemView_breakDesc);
            // Recycled after the last read, since a TypedArray must not be used once it has been
            // recycled.
            typedArray.recycle();
        }

        // The layout is attached to this view, so the children looked up below live inside this
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_4o_break_setting, this, true);

        // 初始化子视图
        nameView = view.findViewById(R.id.tv_break_name);
        descView = view.findViewById(R.id.tv_break_desc);
        statusIcon = view.findViewById(R.id.iv_break_status);

        // 设置文本
        nameView.setText(breakName);
        descView.setText(breakDesc);

        // 初始化状态图标
        updateStatusIcon();
    }

    /**
     * 根据当前的breakOn状态更新状态图标的显示
     * 开启状态显示ic_4o_break_on，关闭状态显示ic_4o_break_off
     */
    public final void updateStatusIcon() {
        // The icon follows breakOn, whether that value came from XML, from the default false or
        // from setBreakStatus.
        if (breakOn) {
            statusIcon.setImageResource(R.drawable.ic_4o_break_on);
        } else {
            statusIcon.setImageResource(R.drawable.ic_4o_break_off);
        }
    }

    // 提供对外的设置方法
    /**
     * 设置break状态并更新图标显示
     *
     * @param on 新状态，true表示开启，false表示关闭
     */
    public void setBreakStatus(boolean on) {
        breakOn = on;
        updateStatusIcon();
    }

    // 添加重载构造函数以支持XML布局
    /**
     * 构造函数，用于在XML中定义视图时由系统调用。
     *
     * @param context 上下文环境
     * @param attrs 属性集，包含XML中定义的属性
     */
    public BreakItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 自定义视图构造函数，用于通过XML布局创建视图实例
     *
     * @param context 上下文环境，用于访问应用资源和主题
     * @param attrs 属性集，包含XML中定义的视图属性
     * @param defStyleAttr 默认样式属性，用于指定视图的默认样式
     */
    public BreakItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
