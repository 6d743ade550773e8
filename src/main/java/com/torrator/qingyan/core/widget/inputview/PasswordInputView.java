/*
 * Builds one row of EditText boxes for entering a code, reading box count, sizes, paddings,
 * backgrounds and input type from styled attributes, then creating the boxes. The view is the
 * shared text, key and focus listener of every box. Typing moves focus forward in onTextChanged,
 * delete on an empty box moves back in onKey, and afterTextChanged spreads pastes and reports
 * through checkAndCommit to OnCompleteListener. Backgrounds switch among focus, normal and error
 * drawables, and showError freezes them until a box is emptied. onMeasure and onLayout place the
 * boxes in one centred row spaced by horizontalPadding.
 */
package com.torrator.qingyan.core.widget.inputview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torrator.qingyan.core.widget.R;

import app.util.AppConfig;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import app.home.StringUtils;

public class PasswordInputView extends LinearLayout implements
        android.text.TextWatcher, View.OnKeyListener,
        View.OnFocusChangeListener {
    /**
     * Set by setupChild for index 0, and used after attach and after reset to take focus and open
     * the keyboard.
     */
    public EditText firstEditText;
    /**
     * onComplete receives all box texts joined once every box holds text; onUnComplete receives
     * the texts before the first empty box, e.g. boxes 1, 2, empty, 4 give "12".
     */
    public interface OnCompleteListener {
        void onComplete(String code);

        void onUnComplete(String code);
    }
    /**
     * Replaced by the box attribute in the constructor; createBoxes, checkAndCommit and onMeasure
     * all loop or multiply by it.
     */
    public int boxCount = 4; // 输入密码框位数
    public int boxWidth = 40; // 输入密码框位宽度
    public int boxHeight = 40; // 输入密码框位高度
    public int horizontalPadding = 0; // 输入密码框左右边距
    public int verticalPadding = 0; // 输入密码框上下边距

    public OnCompleteListener listener;

    public String inputType = "number"; // 输入密码框类型

    public Drawable focusBackground = null; // 输入密码框获得焦点时框
    public Drawable normalBackground = null; // 输入密码框失去焦点时框
    public Drawable errorBackground = null;  // 输入密码框出错时背景

    public boolean ready = false;

    /**
     * Holds the EditText boxes in the same order as the child views, so an index into it and
     * getChildAt refer to the same box.
     */
    public List boxes = new java.util.ArrayList(); // 输入密码框列表
    /**
     * Changed only by onTextChanged, by the delete handling in onKey and by reset. focusFirstEmpty
     * and setFocus move focus without updating it.
     */
    public int focusIndex = 0; // 输入密码框获得焦点的index

    /**
     * While true, updateBackground changes nothing; afterTextChanged clears it when an edited box
     * becomes empty.
     */
    public boolean inError = false; // 出错状态标记
    /**
     * True only inside dispatchRestoreInstanceState, so checkAndCommit does not call the listener
     * while saved text is put back.
     */
    public boolean restoring = false; // 恢复状态

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vericationCodeInput);
        boxCount = a.getInt(R.styleable.vericationCodeInput_box, 4);
        float density = AppConfig.getInstance().getDensity();

        horizontalPadding = (int) a.getDimension(R.styleable.vericationCodeInput_child_h_padding, 0);
        verticalPadding = (int) a.getDimension(R.styleable.vericationCodeInput_child_v_padding, 0);
        focusBackground = a.getDrawable(R.styleable.vericationCodeInput_box_bg_focus);
        normalBackground = a.getDrawable(R.styleable.vericationCodeInput_box_bg_normal);
        errorBackground = a.getDrawable(R.styleable.vericationCodeInput_box_bg_error);
        // Null when the attribute is absent; createBoxes then matches no branch and the boxes stay
        // numeric.
        inputType = a.getString(R.styleable.vericationCodeInput_inputType);
        // The default is 40 times the density, so at density 2.75 it is 110 px.
        boxWidth = (int) a.getDimension(R.styleable.vericationCodeInput_child_width, (int) (boxWidth * density));
        boxHeight = (int) a.getDimension(R.styleable.vericationCodeInput_child_height, (int) (boxHeight * density));
        a.recycle();
        // Must run after all attribute reads, because each box takes its size, paddings,
        // backgrounds and input type from the fields.
        createBoxes();
    }
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The post runs after attachment on a later pass of the UI thread, and the keyboard
        // request is posted another 100 ms after the focus request.
        this.post(new Runnable() {
            @Override
            public void run() {
                // 第一个输入框获取焦点并延时弹出软键盘
                if (getFirstEditText(PasswordInputView.this) != null) {
                    getFirstEditText(PasswordInputView.this).setFocusable(true);
                    getFirstEditText(PasswordInputView.this).setFocusableInTouchMode(true);
                    getFirstEditText(PasswordInputView.this).requestFocus();
                    PasswordInputView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager)getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getSystemService may return null, so the keyboard call is guarded.
                            if (inputManager != null) {
                                inputManager.showSoftInput(getFirstEditText(PasswordInputView.this), InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Returns null until setupChild has run for index 0.
     */
    public static EditText getFirstEditText(PasswordInputView passwordInputView) {
        return passwordInputView.firstEditText;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A box that loses focus but holds text keeps the focus look; only an empty unfocused box
     * returns to the normal look.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText box = (EditText) v;
        int textLen = box.getText().length();
        boolean shouldFocus = hasFocus || (textLen != 0);
        updateBackground(box, shouldFocus);
    }

    /**
     * Reacts only to delete on an empty box, and only on ACTION_DOWN, so one press moves back
     * once. For example, with focusIndex 2, box 1 gets focus and is cleared, and box 2 gets the
     * unfocused look. It returns false so the box still handles the key itself.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText box = (EditText) v;
        // 删除键按下
        if (keyCode == KeyEvent.KEYCODE_DEL && box.getText().length() == 0) {
            // 获取删除键动作
            int action = event.getAction();

            if (focusIndex != 0 && action == KeyEvent.ACTION_DOWN) {
                // 前一位获取焦点
                focusIndex--;
                ((EditText) boxes.get(focusIndex)).requestFocus();
                updateBackground((EditText) boxes.get(focusIndex), true);
                updateBackground((EditText) boxes.get(focusIndex + 1), false);
                ((EditText) boxes.get(focusIndex)).setText("");
            }
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is then measured with this view's own specs, and its size is replaced from
        // the first child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        if (childCount > 0) {
            View firstChild = getChildAt(0);
            int childHeight = firstChild.getMeasuredHeight();
            int childWidth = firstChild.getMeasuredWidth();
            // For example, 4 boxes of 110 px with 20 px padding give a width of 4*130-20 = 500,
            // and resolveSize clamps it to the spec; with no children the size from super is kept.
            int selfHeight = childHeight + 2 * verticalPadding;
            int selfWidth = (childWidth + horizontalPadding) * boxCount - horizontalPadding;
            setMeasuredDimension(resolveSize(selfWidth, widthMeasureSpec),
                    resolveSize(selfHeight, heightMeasureSpec));

            Logger2.logMessage("onMeasure: " +
                    ", width: " + getWidth() + ", " + selfWidth);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // l 是该View左边界距父亲类的距离
        // t是该View上部边界距父亲类的距离
        // r 是该View右边界距父亲类的距离
        // b是该View底部距父亲类的距离

        Logger2.logMessage("onLayout: " + ", l: " + l + ", " + r);
        int childCount = getChildCount();
        if (childCount > 0) {
            View firstChild = getChildAt(0);
            int childWidth = firstChild.getMeasuredWidth();
            int innerWidth = (childWidth + horizontalPadding) * childCount - horizontalPadding;
            // Here padding is counted only between boxes. For example, r-l = 600 with 4 boxes of
            // 120 px and 20 px padding gives (600-540)/2 = 30.
            int marginLeft = (r - l - innerWidth) / 2;
            // The margins set in createBoxes are not read here; the gaps come only from
            // horizontalPadding, and every child's top sits at verticalPadding.
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                // A box hidden elsewhere is made visible again on every layout pass.
                child.setVisibility(View.VISIBLE);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // With marginLeft 30, width 120 and padding 20, the box at index 2 spans 310 to
                // 430.
                int cl = marginLeft + (width + horizontalPadding) * index;
                int cr = marginLeft + width + (width + horizontalPadding) * index;
                int ct = verticalPadding;
                int cb = ct + height;
                child.layout(cl, ct, cr, cb);

                Logger2.logMessage("onLayout: " + marginLeft + ", cl: " + cl + ", " + cr);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Shared by all boxes: a change at offset 0 that inserts at least one character moves
        // focus from boxes[focusIndex] to the next box, unless focusIndex is already the last box.
        // It runs before afterTextChanged for the same edit.
        if (start == 0) {
            if (count >= 1 && focusIndex != boxes.size() - 1) {
                focusIndex++;
                ((EditText) boxes.get(focusIndex)).requestFocus();
                updateBackground((EditText) boxes.get(focusIndex), true);
                updateBackground((EditText) boxes.get(focusIndex - 1), false);
            }
        }
    }

    public void afterTextChanged(Editable s) {
        Logger2.log("PasswordInputView", "afterTextChanged: ");

        int length = s.length();
        // s is the text of whichever box changed; becoming empty clears any error look and
        // repaints each box by its own text and focus.
        if (length == 0) {
            if (inError) {
                inError = false;
                int childCount = getChildCount();
                for (int index = 0; index < childCount; index++) {
                    EditText edt = (EditText) getChildAt(index);

                    if (edt.getText().length() > 0 || (edt.isFocused()
                            && focusBackground != null)) {
                        edt.setBackground(focusBackground);
                    } else if (normalBackground != null) {
                        edt.setBackground(normalBackground);
                    }
                }
            }
            checkAndCommit();
        } else {
            // Only box 0 can hold more than one character, so this is a full-length paste into it.
            // Box 0 is emptied, then setContent puts one character in each box.
            if (s.length() == getChildCount()) {
                // 粘贴的字符串和所占框位数相同时
                ((EditText) boxes.get(0)).setText("");
                setContent(s.toString());
            } else if (s.length() > 1) {
                // 粘贴的字符串大于1，小于框位数时，取第一个字符，并且回调验证码
                String strText = s.toString().substring(0, 1);
                ((EditText) boxes.get(0)).setText(strText);
                checkAndCommit();
            } else {
                // 输入改变，获取输入密码显示
                checkAndCommit();
            }

            // After any non-empty change, focus jumps to the first empty box.
            focusFirstEmpty();
        }
    }

    public final void checkAndCommit() {
        Logger2.log("PasswordInputView", "checkAndCommit: ");
        if (restoring) {
            return;
        }
        // Stops at the first empty box, so the text passed to onUnComplete is only the filled
        // prefix.
        boolean allTrue = true;
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < boxCount; index++) {
            EditText child = (EditText) getChildAt(index);
            String text = child.getText().toString();
            Logger2.log("PasswordInputView", "checkAndCommit: " + index);
            if (text.length() == 0) {
                allTrue = false;
                break;
            }
            builder.append(text);
        }

        if (allTrue) {
            if (listener != null) {
                listener.onComplete(builder.toString());
            }
        } else {
            if (listener != null) {
                listener.onUnComplete(builder.toString());
            }
        }
    }

    /**
     * 重置，清空框内容
     */
    public void reset() {
        // Each setText("") fires afterTextChanged, which clears inError and reports onUnComplete;
        // setupChild then resets every background and refreshes firstEditText.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText != null) {
                editText.setText("");
            }
            setupChild(i, editText);
        }
        focusIndex = 0;
        // Repeats the attach sequence: focus box 0, then show the keyboard 100 ms later.
        this.post(new Runnable() {
            @Override
            public void run() {
                // 第一个输入框获取焦点并延时弹出软键盘
                if (getFirstEditText(PasswordInputView.this) != null) {
                    getFirstEditText(PasswordInputView.this).setFocusable(true);
                    getFirstEditText(PasswordInputView.this).setFocusableInTouchMode(true);
                    getFirstEditText(PasswordInputView.this).requestFocus();
                    PasswordInputView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.showSoftInput(getFirstEditText(PasswordInputView.this), InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * 设置焦点到第一个空的输入密码框
     */
    public final void focusFirstEmpty() {
        // If every box holds text, focus is left where it is.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            EditText child = (EditText) getChildAt(index);
            if (child.getText().length() < 1) {
                child.requestFocus();
                break;
            }
        }
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // The flag must be reset after super returns, or checkAndCommit would stay silent from
        // then on.
        restoring = true;
        super.dispatchRestoreInstanceState(container);
        restoring = false;
    }

    /**
     * 设置输入密码框展示
     */
    public final void setupChild(int index, EditText editText) {
        // Box 0 gets the focused look; every other box gets the unfocused look, which is the focus
        // drawable when it already holds text.
        if (index == 0) {
            updateBackground(editText, true);
            firstEditText = editText;
        } else {
            updateBackground(editText, false);
        }
    }

    /**
     * 创建输入密码框
     */
    public final void createBoxes() {
        for (int index = 0; index < boxCount; index++) {
            EditText editText = new EditText(getContext());
            // Each box is boxWidth by boxHeight with horizontalPadding and verticalPadding as
            // margins.
            LayoutParams layoutParams = new LayoutParams(boxWidth, boxHeight);
            layoutParams.topMargin = verticalPadding;
            layoutParams.bottomMargin = verticalPadding;
            layoutParams.leftMargin = horizontalPadding;
            layoutParams.rightMargin = horizontalPadding;
            layoutParams.gravity = Gravity.CENTER;
            editText.setOnKeyListener(this);

            setupChild(index, editText);

            editText.setTextColor(Color.BLACK);
            editText.setLayoutParams(layoutParams);
            editText.setGravity(Gravity.CENTER);
            // The number type is set first for every box, so "password" adds only masking on top
            // of numeric input, and a null or unknown inputType stays numeric.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setOnFocusChangeListener(this);
            if ("number".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("password".equals(inputType)) {
                editText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            } else if ("text".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if ("phone".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // Gives the boxes ids 0 to boxCount-1, which the framework uses to save and restore
            // each box's text.
            editText.setId(index);

            // Boxes after the first take one character; box 0 is unlimited so a multi-character
            // paste reaches afterTextChanged whole.
            if (index != 0) {
                InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(1);
                editText.setFilters(new InputFilter[]{lengthFilter});
                editText.setEms(1);
            }
            editText.setClickable(false);
            editText.addTextChangedListener(this);
            // Adding to the children and to boxes at the same index keeps both orders identical.
            addView(editText, index);
            boxes.add(editText);
        }
    }

    /**
     * 更新输入密码框背景
     */
    public final void updateBackground(EditText editText, boolean focused) {

        // While inError nothing changes. Unfocused boxes get the focus drawable when they hold
        // text and the normal one when empty, but only if normalBackground exists; focused boxes
        // get focusBackground if it exists. Otherwise the background is left as it is.
        if (!inError) {
            Drawable d;
            if (normalBackground != null && !focused) {
                if (editText.getText().length() > 0) {
                    d = focusBackground;
                } else {
                    d = normalBackground;
                }
                editText.setBackground(d);
            } else if (focusBackground != null && focused) {
                d = focusBackground;
                editText.setBackground(d);
            }
        }
    }

    /**
     * 设置对错样式显示
     */
    public void showError() {
        // The error look stays until an edit empties a box, which clears inError in
        // afterTextChanged.
        inError = true;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            EditText child = (EditText) getChildAt(index);
            Drawable drawable = errorBackground;
            if (drawable != null) {
                child.setBackground(drawable);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get LinearLayout params read from their attributes.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    /**
     * 设置输入内容
     */
    public void setContent(final String content) {
        int count = getChildCount();
        // Returns early when StringUtils.isEmptyFlag reports the content empty, or when the length
        // differs from the number of boxes.
        if (StringUtils.isEmptyFlag(content)) {
            return;
        }
        if (content.length() != count) {
            return;
        }
        // Filling from the last box to the first leaves box 0 until last, so when the boxes start
        // empty, checkAndCommit only sees every box filled, and calls onComplete, on the final
        // setText.
        for (int i = count - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText != null) {
                editText.setText(String.valueOf(content.charAt(i)));
                editText.setBackground(focusBackground);
            }
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the state to every box without calling super, so the container's own enabled
        // state stays unchanged.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    public void setFocus(boolean hasFocus) {
        int childCount = getChildCount();
        // Passing false does nothing. With true, filled boxes before the target get the focus look
        // unless inError, and the first empty box, or the last box when all are filled, gets focus
        // and the keyboard. For example, boxes 1, 2, empty, empty focus box 2.
        if (hasFocus && childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                EditText child = (EditText) getChildAt(index);
                if (index == childCount - 1 || child.getText().length() <= 0) {
                    child.setFocusable(true);
                    child.requestFocus();
                    child.setFocusableInTouchMode(true);
                    child.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(child, InputMethodManager.SHOW_IMPLICIT);

                    break;
                } else {
                    Drawable d = focusBackground;
                    if (d != null && !inError) {
                        child.setBackground(d);
                    }
                }
            }
        }
    }
}
