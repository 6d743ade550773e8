/*
 * Draws a vertical strip of letters and maps a finger's position on it to one letter. Each new
 * letter goes to a listener and is shown in a floating dialog. Every constructor stores the
 * context first and then calls initAttributes, which reads layout attributes with resource
 * defaults, builds the paints and creates the dialog. dispatchTouchEvent updates currentIndex, and
 * onDraw uses it to draw the selected letter bold in the select color. Lifting or cancelling the
 * touch clears the selection, the background and the dialog.
 */
package com.torrator.qingyan.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.torrator.qingyan.R;

import app.popup.CountryCodeDialog;

public class DLSideBar extends View {

    /**
     * 默认文字列表
     */
    public CharSequence[] letters;
    /**
     * 文字列表默认的颜色
     */
    public int textColor;
    /**
     * 文字列表选中的颜色
     */
    public int selectTextColor;
    /**
     * 文字列表默认的大小
     */
    public float textSize;

    public OnLetterChangedListener letterChangedListener;
    /**
     * 自定义字母列表的背景，可以是颜色或者图片
     */
    public Drawable background;

    /**
     * 悬浮框中字母的颜色
     */
    public int dialogTextColor;
    /**
     * 悬浮框中字母的大小
     */
    public float dialogTextSize;
    /**
     * 悬浮框的背景
     */
    public Drawable dialogBackground;
    /**
     * 悬浮框的宽度
     */
    public int dialogWidth;
    /**
     * 悬浮框的高度
     */
    public int dialogHeight;
    /**
     * 文字画笔
     */
    public Paint textPaint;

    public Paint selectPaint;

    /**
     * -1 means no letter is selected; otherwise it is an index into letters.
     */
    public int currentIndex = -1;

    public Context context;
    /**
     * 选择的字母对应的字符悬浮显示的对话框
     */
    public CountryCodeDialog letterDialog;

    public DLSideBar(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);

    }

    /**
     * Must run after the context field is set, because it reads attributes through that field.
     * With null attrs every value falls back to its resource default.
     */
    public final void initAttributes(AttributeSet attrs) {
        Resources res = getResources();
        // 默认数据
        final CharSequence[] defaultLetters = res.getTextArray(R.array.dl_side_bar_def_list);
        final int defaultTextColor = res.getColor(R.color.default_side_text_color);
        final int defaultSelectTextColor = res.getColor(R.color.default_side_text_select_color);
        final float defaultTextSize = res.getDimension(R.dimen.default_side_text_size);
        final Drawable defaultBackground = res.getDrawable(R.drawable.default_side_background);

        final int defaultDialogTextColor = res.getColor(R.color.default_dialog_text_color);
        final float defaultDialogTextSize = res.getDimension(R.dimen.default_dialog_text_size);
        final Drawable defaultDialogBackground = res.getDrawable(R.drawable.default_dialog_text_background);
        final int defaultDialogWidth = res
            .getDimensionPixelSize(R.dimen.default_dialog_text_background_width);
        final int defaultDialogHeight = res
            .getDimensionPixelSize(R.dimen.default_dialog_text_background_height);
        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.DLSideBar);
        // 字母列表
        letters = typedArray.getTextArray(R.styleable.DLSideBar_sideTextArray);
        // 如果字母列表没有设置就使用默认的
        if (letters == null || letters.length <= 0) {
            // Both a missing array and an empty one fall back to the default list.
            letters = defaultLetters;
        }
        // 文字颜色
        textColor = typedArray.getColor(R.styleable.DLSideBar_sideTextColor, defaultTextColor);
        selectTextColor = typedArray.getColor(R.styleable.DLSideBar_sideTextSelectColor, defaultSelectTextColor);
        // 文字大小
        textSize = typedArray.getDimension(R.styleable.DLSideBar_sideTextSize,
            defaultTextSize);
        // 获取背景，可以是颜色或者图片的资源ID
        background = typedArray.getDrawable(R.styleable.DLSideBar_sideBackground);
        if (background == null) {
            // 如果没有设置背景，则设置一个默认的
            background = defaultBackground;
        }
        // 悬浮框的文字颜色
        dialogTextColor = typedArray.getColor(R.styleable.DLSideBar_dialogTextColor, defaultDialogTextColor);
        // 悬浮框的文字大小
        dialogTextSize = typedArray.getDimension(R.styleable.DLSideBar_dialogTextSize, defaultDialogTextSize);
        dialogBackground = typedArray.getDrawable(R.styleable.DLSideBar_dialogTextBackground);
        if (dialogBackground == null) {
            dialogBackground = defaultDialogBackground;
        }
        dialogWidth = typedArray.getDimensionPixelSize(R.styleable.DLSideBar_dialogTextBackgroundWidth,
            defaultDialogWidth);
        dialogHeight = typedArray.getDimensionPixelSize(R.styleable.DLSideBar_dialogTextBackgroundHeight,
            defaultDialogHeight);
        // 回收属性
        typedArray.recycle();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The select paint is configured separately in onDraw, with bold text and the select
        // color.
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 构建一个浮动选择框对象
        letterDialog = new CountryCodeDialog(context, dialogWidth, dialogHeight, dialogTextColor,
            dialogTextSize, dialogBackground);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = currentIndex;
        final OnLetterChangedListener listener = letterChangedListener;
        // Maps y to a slot in proportion to the height. With a height of 520 px and 26 letters, y
        // = 130 gives 0.25 × 26 = 6.5, truncated to 6. The cast truncates toward zero, so a small
        // negative y just above the view also yields 0. A y at or below the bottom gives an index
        // past the end, which the range check drops.
        final int index = (int) ((y / getHeight()) * letters.length);
        switch (action) {
            // ACTION_UP and ACTION_CANCEL reset. DOWN and MOVE run the default branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger makes the strip transparent; the configured background shows
                // only while touching.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                currentIndex = -1;
                invalidate();
                if (letterDialog != null) {
                    // 将选择框去除
                    letterDialog.dismiss();
                }
                break;
            default:
                // Down, move and every other action land here and reapply the background.
                setBackground(background);
                // The listener and dialog fire only when the slot changes, so moving inside one
                // letter's slot reports that letter once.
                if (oldIndex != index) {
                    if (index >= 0 && index < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[index].toString());
                        }
                        if (letterDialog != null) {
                            letterDialog.showWithText(letters[index].toString());
                        }
                        // 重新绘制
                        currentIndex = index;
                        invalidate();
                    }
                }

                break;
        }
        // Always consuming the event keeps the whole gesture, including the final up, coming to
        // this view.
        return true;
    }


    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 获取每一个字母的高度
        int singleHeight = height / letters.length;
        // The paints are reconfigured on each draw, so changes to the color or size fields show on
        // the next invalidate.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        selectPaint.setColor(selectTextColor);
        selectPaint.setTextSize(textSize);
        selectPaint.setTypeface(Typeface.DEFAULT);
        selectPaint.setFakeBoldText(true);
        // 将每一个字母绘制到画布上
        for (int i = 0; i < letters.length; i++) {
            // Each letter is centred horizontally using half its measured width. Its baseline sits
            // at the bottom of its slot: with 20 px slots, letter 0 is at y = 20 and letter 1 at y
            // = 40.
            String letter = letters[i].toString();
            // 获取字符的宽度
            // 计算x轴坐标值
            if (i == currentIndex) {
                // 选中的颜色
                canvas.drawText(letter, width / 2.0f - selectPaint.measureText(letter) / 2.0f, singleHeight * i
                    + singleHeight, selectPaint);
            } else {
                canvas.drawText(letter, width / 2.0f - textPaint.measureText(letter) / 2.0f, singleHeight * i
                    + singleHeight, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        letterChangedListener = listener;
    }


    /**
     * Interface for a callback when this side bar list touching.
     */
    public interface OnLetterChangedListener {

        /**
         * Receives the text of the newly selected letter.
         */
        void onLetterChanged(String firstLetter);
    }

    public DLSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public DLSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }


}
