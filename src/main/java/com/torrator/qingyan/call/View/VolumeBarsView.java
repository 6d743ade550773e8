/*
 * Draws a row of vertically centered rounded bars whose heights follow an audio volume. configure
 * sets the bar count, the density-scaled sizes and the colors, sizes the view's width to fit the
 * bars, and creates the value and paint lists; it must have run before the view draws. setVolume
 * turns one volume into a random target height for each bar. animateBar then moves each bar to its
 * target over 100 ms, writing into barValues and invalidating so that onDraw repaints.
 */
package com.torrator.qingyan.call.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.util.AppConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import logging.Logger2;

/**
 * 自定义动画音调背景
 */


public class VolumeBarsView extends View {
    public Random random = new Random();

    /**
     * The current drawn height of each bar in pixels, indexed like barPaints.
     */
    public List<Float> barValues;
    public List<Paint> barPaints;
    public int barCount = 0;
    public int barWidth = 0;
    public int minHeight = 0;
    public int maxHeight = 0;
    public int barSpacing = 0;

    /**
     * 构造函数，创建VolumeBarsView实例
     *
     * @param context 视图所在的上下文环境
     */
    public VolumeBarsView(Context context) {
        super(context);
    }

    /**
     * 构造函数，用于创建VolumeBarsView实例
     *
     * @param context 应用程序上下文环境
     * @param attrs   XML布局文件中定义的属性集合
     */
    public VolumeBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数，用于创建音量条视图实例
     *
     * @param context 上下文环境
     * @param attrs 属性集合，包含来自XML布局文件中的属性设置
     * @param defStyleAttr 默认样式属性，定义视图的默认样式
     */
    public VolumeBarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 动画更新时的回调方法，用于更新指定位置的音调条高度
     *
     * @param position 要更新的条形图索引
     * @param animation 包含动画信息的ValueAnimator对象
     */
    private void onBarAnimated(int position, ValueAnimator animation) {
        // Each frame writes the animated value back for that bar and requests a redraw.
        barValues.set(position, (Float) animation.getAnimatedValue());
        invalidate();
    }

    /**
     * 设置音量等级并更新条形图动画效果
     *
     * @param volumeLevels 音量等级数组，数组长度应与条形数量匹配
     */
    private void setVolumeLevel(float[] volumeLevels) {
        for (int i = 0; i < volumeLevels.length; i++) {
            animateBar(i, volumeLevels[i]);
        }
    }

    /**
     * 动画化指定位置的音调条高度
     *
     * @param position 要动画化的条形图索引
     * @param targetValue 目标高度值
     */
    public final void animateBar(int position, float targetValue) {
        // Starting from the bar's current height lets successive volumes flow into each other
        // without a jump.
        float startValue = barValues.get(position);
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        animator.setDuration(100);
        animator.addUpdateListener(animation -> onBarAnimated(position, animation));
        animator.start();
    }

    /**
     * 配置音调条的外观和布局参数
     *
     * @param barCount 条形数量，必须大于0
     * @param barColors 条形颜色数组，长度必须与条形数量相等
     * @param barW 条形宽度，必须大于0
     * @param minH 最小条形高度，必须大于0
     * @param maxH 最大条形高度，必须大于0
     * @param spacing 条形间距，必须大于等于0
     */
    public void configure(int barCount, int[] barColors, int barW, int minH, int maxH, int spacing) {
        // 1. 检查输入参数是否合法，如果不合法则直接退出
        if (barCount <= 0 || barCount != barColors.length || barW <= 0 || minH <= 0 || maxH <= 0 || spacing < 0) {
            // Invalid input returns before anything is stored, keeping any earlier configuration.
            // barColors must be non-null, since its length is read.
            return;
        }

        // 2. 保存配置参数，根据屏幕密度缩放宽度和高度
        this.barCount = barCount;
        // Sizes are multiplied by the density from AppConfig and truncated; for example, barW 3 at
        // density 2 gives 6 px.
        this.barWidth = (int) (barW * AppConfig.getInstance().getDensity());
        this.minHeight = (int) (minH * AppConfig.getInstance().getDensity());
        this.maxHeight = (int) (maxH * AppConfig.getInstance().getDensity());
        this.barSpacing = (int) (spacing * AppConfig.getInstance().getDensity());

        // 3. 方便后续处理：重置视图的布局参数，设置视图的宽度
        ViewGroup.LayoutParams params = getLayoutParams();
        // For example, 4 bars 6 px wide with 4 px spacing need 4 * 6 + 3 * 4 = 36 px.
        params.width = barWidth * barCount + barSpacing * (barCount - 1);
        setLayoutParams(params);

        // 4. 初始化音条数据列表，每个音条初始高度为0
        barValues = new ArrayList<>(barCount);
        for (int i = 0; i < barCount; i++) {
            barValues.add(0f);
        }

        // 5. 初始化音条画笔列表，每个音条对应一个画笔
        barPaints = new ArrayList<>(barCount);
        for (int i = 0; i < barCount; i++) {
            Paint paint = new Paint();
            paint.setColor(barColors[i]);
            barPaints.add(paint);
        }
    }

    /**
     * 绘制音量条图形，根据当前存储的音量条数据计算并绘制每个音量条的位置和大小。
     *
     * @param canvas 用于绘制的画布对象
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < barValues.size(); i++) {
            // 遍历每个条形，计算其在画布上的绘制位置
            float left = i * (barWidth + barSpacing);
            // Each bar is centered vertically; a 20 px bar in a 60 px tall view spans 20 to 40.
            float top = (getHeight() - barValues.get(i)) / 2f;
            float right = left + barWidth;
            float bottom = (getHeight() + barValues.get(i)) / 2f;

            // 在画布上绘制圆角矩形条形
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 50, 50
                    , barPaints.get(i));
        }
    }

    /**
     * 设置音量级别
     *
     * @param audioVolume 音量值，用于控制音频条的高度和动画
     */
    public void setVolume(int audioVolume) {
        // Before configure, or after a rejected call to it, barCount is 0 and volumes are ignored.
        if (barCount <= 0) {
            return;
        }
        float[] volumeLevels = new float[barCount];

        // 计算音量系数，将音量值映射到[0, 1]范围内
        double factor = Math.tanh(audioVolume / 230.0 * 1.2);
        int newBarHeight = (int) (maxHeight * factor);
        // This value is only logged; the bars use the tanh-based height.
        int linearBarHeight = (int) ((double) audioVolume * maxHeight / 230.0);
        Logger2.debug("xxx", "audioVolume: " + audioVolume + ", new: " + newBarHeight + ", new2: " + linearBarHeight);

        // 遍历每个条形，生成随机高度
        for (int i = 0; i < barCount; i++) {
            // Each target lies between minHeight and minHeight plus 80% of the scaled height,
            // truncated to whole pixels; in the example above that is about 26 px of random range.
            // Volume 0 puts every bar at minHeight.
            volumeLevels[i] = (int) ((minHeight + random.nextFloat() * 0.8 * newBarHeight));
        }
        setVolumeLevel(volumeLevels);
    }
}
