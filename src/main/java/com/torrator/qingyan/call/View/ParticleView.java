/*
 * Animates dots that appear in a circle around the view's center and drift toward it while fading
 * out. emitParticles adds dots to a shared list. A repeating animator calls updateParticles on
 * each of its frames, which moves the dots, lowers their alpha and drops them after about 100
 * updates, then invalidates so onDraw paints each dot in its own color. Attaching, detaching and
 * visibility changes start, cancel, pause or restart that animator, and making the view visible
 * again empties the list.
 */
package com.torrator.qingyan.call.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 向视图中心汇聚的粒子动画
 */
public class ParticleView extends View {
    // 粒子类（包含颜色）
    public static class Particle {
        public float x, y;
        public float vx, vy;
        public float radius;
        public int color;
        /**
         * Starts at 1.0 and loses 0.01 on each update; the particle is removed once it reaches
         * zero.
         */
        public double life;

        /**
         * 创建粒子对象
         * @param x 粒子的x坐标
         * @param y 粒子的y坐标
         * @param vx x方向的速度
         * @param vy y方向的速度
         * @param radius 粒子的半径
         * @param color 粒子的颜色
         */
        public Particle(float x, float y, float vx, float vy, float radius, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.radius = radius;
            this.color = color;
            this.life = 1.0;
        }
    }

    public List<Particle> particles;
    public Paint paint;
    public ValueAnimator animator;
    public Random random;

    /**
     * 构造函数，创建ParticleView实例
     *
     * @param context 视图所在的上下文环境
     */
    public ParticleView(Context context) {
        super(context);
        init();
    }

    /**
     * 构造函数，创建ParticleView实例
     *
     * @param context 视图所在的上下文环境
     * @param attrs 视图属性集，包含XML中定义的属性
     */
    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 从预定义的颜色数组中随机返回一个颜色值。
     * 目前支持的颜色包括: #4558FF (蓝色), #45A6FF (浅蓝色), #58D8A3 (青绿色)
     *
     * @return 随机选择的颜色值（整型颜色值）
     */
    private int getRandomColor() {
        String[] colors = {"#4558FF", "#45A6FF", "#58D8A3"};
        int index = new Random().nextInt(colors.length);
        return Color.parseColor(colors[index]);
    }

    /**
     * 在视图中心周围的圆形区域内随机生成粒子，并让它们朝中心移动。
     *
     * @param particleCount 粒子数量基数，每次生成 particleCount * 2 个粒子
     */
    public void emitParticles(int particleCount, double maxCount) {
        // Emission is skipped only when more than 120 dots already exist. A burst starting at 120
        // or fewer still adds all particleCount * 2 dots, so the count can go past 120.
        if (particles.size() > 120) {
            return;
        }
        for (int i = 0; i < particleCount * 2; i++) { // 每次发射生成粒子数量
            // 随机角度和距离
            float angle = random.nextFloat() * 2 * (float) Math.PI;
            // The distance is random up to half the shorter side, so dots start inside the largest
            // centered circle.
            float distance = random.nextFloat() * (Math.min(getWidth(), getHeight()) / 2);

            float x = getWidth() / 2 + distance * (float) Math.cos(angle);
            float y = getHeight() / 2 + distance * (float) Math.sin(angle);

            // 速度方向指向星球圆心
            float vx = (getWidth() / 2 - x) / 100;
            float vy = (getHeight() / 2 - y) / 100;

            // 随机半径
            float radius = random.nextFloat() * 10 + 2;
            int color = getRandomColor();
            particles.add(new Particle(x, y, vx, vy, radius, color));
        }

    }

    /**
     * 初始化方法
     * 在视图创建时被调用，用于初始化粒子系统所需的资源。
     */
    public final void init() {
        particles = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        random = new Random();

        // The animator runs from construction onward and repeats until the view is detached.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(32); // 约30fps
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on every animation frame rather than once per 32 ms cycle, so the step rate
                // follows the display's frame rate.
                updateParticles(); // 触发粒子更新
                invalidate();      // 重绘视图
            }
        });
        animator.start();
    }

    /*
    * 更新粒子系统中每个粒子的状态，包括位置、颜色和生命周期。
    */
    public final void updateParticles() {
        List<Particle> toRemove = new ArrayList<>();
        // Half of the width minus 100 px; dots that have traveled further than this start to fade.
        int sideLength = (getWidth() - 100) / 2; // 可见区域边长

        for (Particle p : particles) {
            // 更新位置
            p.x += p.vx;
            p.y += p.vy;

            // 边缘预判渐显逻辑
            float maxSpeed = Math.max(Math.abs(p.vx), Math.abs(p.vy));

            double relativeLife = p.life;
            double disAppearMax = 100.0; // 消失范围
            // Fade-out term: 600 * life drops below 255 once life falls under 0.425.
            double appearMax = disAppearMax * relativeLife * 6.0;

            // 计算预计最大移动距离
            float maxDistance = maxSpeed * (float) (1.0 - p.life) * 100.0f;

            // The alpha is the smaller of the two terms. For example, on a 500 px wide view
            // (sideLength 200), a dot with maxSpeed 2.4 at life 0.2 has traveled 192 px, so the
            // distance term stays 255 and 600 * 0.2 = 120 sets the alpha.
            int positionFactor = Math.min((int) appearMax, maxDistance > sideLength ? (int) (255.0 - (maxDistance - sideLength) * 2.25) : 255);

            if (positionFactor < 255) {
                // Only the top alpha byte is replaced; the RGB of the chosen color is kept.
                p.color = positionFactor << 24 | (p.color & 0x00FFFFFF);
            }

            // 更新生命周期
            p.life -= 0.01;

            // 标记需要移除的粒子
            if (p.life <= 0) {
                toRemove.add(p);
            }
        }
        // Removal waits until the loop ends, since removing inside the for-each would throw
        // ConcurrentModificationException.
        particles.removeAll(toRemove);
    }

    /**
     * 自定义绘制方法，用于在视图上绘制所有粒子。
     * 遍历粒子列表，使用每个粒子的颜色画笔在对应的位置绘制圆形。
     *
     * @param canvas 用于绘制内容的画布对象
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        for (Particle p : particles) {
            paint.setColor(p.color);
            // The alpha set in updateParticles is carried in the color, so fading needs no
            // separate paint alpha.
            canvas.drawCircle(p.x, p.y, p.radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animator after a detach has cancelled it. init has already started it, so
        // the first attach does nothing here.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so that no further frame updates reach a detached view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 监听视图可见性变化
     *
     * @param changedView 可见性发生变化的视图
     * @param visibility  新的可见性状态
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView,
                                    int visibility) {
        // 可见性变化时触发
        super.onVisibilityChanged(changedView, visibility);

        // 可见性判断
        if (visibility == View.GONE && animator.isRunning()) {
            // 隐藏视图时停止动画
            animator.pause();
        } else if (visibility == View.VISIBLE) {
            // 显示视图时重新开始
            particles.clear();
            // Because the list was cleared first, a view shown again starts empty until the next
            // emitParticles. INVISIBLE matches neither branch, so the animator keeps running while
            // the view is invisible.
            animator.start();
        }
    }
}
