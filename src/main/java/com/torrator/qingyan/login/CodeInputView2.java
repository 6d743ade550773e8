package com.torrator.qingyan.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.torrator.qingyan.R;

/**
 * Input for an SMS code of maxLength digits, drawn as one box per digit (borderImage, or an
 * outline). A full code goes to Listener.onComplete, any shorter one to onUnComplete; showError
 * marks the boxes until the next input.
 */
public class CodeInputView2 extends AppCompatEditText {

    public interface Listener {
        void onComplete(String content);

        default void onUnComplete(String content) {
        }
    }

    private int maxLength = 6;
    private int borderWidth;
    private int borderHeight;
    private int borderSpacing;
    private Drawable borderImage;
    private boolean error;
    private Listener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CodeInputView2(Context context) {
        this(context, null);
    }

    public CodeInputView2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CodeInputView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeInputView);
        maxLength = a.getInt(R.styleable.CodeInputView_android_maxLength, 6);
        borderWidth = a.getDimensionPixelSize(R.styleable.CodeInputView_borderWidth, (int) (44 * density));
        borderHeight = a.getDimensionPixelSize(R.styleable.CodeInputView_borderHeight, (int) (52 * density));
        borderSpacing = a.getDimensionPixelSize(R.styleable.CodeInputView_borderSpacing, (int) (8 * density));
        borderImage = a.getDrawable(R.styleable.CodeInputView_borderImage);
        a.recycle();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        setBackground(null);
        setCursorVisible(false);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    error = false;
                }
                invalidate();
                if (listener == null) {
                    return;
                }
                if (s.length() == maxLength) {
                    listener.onComplete(s.toString());
                } else {
                    listener.onUnComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    public void setFocus(boolean focus) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus) {
            setFocusableInTouchMode(true);
            requestFocus();
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            clearFocus();
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    public void clearCode() {
        setText("");
    }

    public void showError() {
        error = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = maxLength * borderWidth + (maxLength - 1) * borderSpacing + getPaddingLeft() + getPaddingRight();
        int height = borderHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String code = getText() == null ? "" : getText().toString();
        Paint textPaint = getPaint();
        textPaint.setColor(error ? Color.RED : getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int top = getPaddingTop();
        for (int i = 0; i < maxLength; i++) {
            int left = getPaddingLeft() + i * (borderWidth + borderSpacing);
            Rect box = new Rect(left, top, left + borderWidth, top + borderHeight);
            boolean current = i == code.length() && isFocused();
            if (borderImage != null) {
                borderImage.setState(current ? new int[]{android.R.attr.state_selected} : new int[]{});
                borderImage.setBounds(box);
                borderImage.draw(canvas);
            } else {
                boxPaint.setColor(error ? Color.RED : current ? getCurrentTextColor() : Color.LTGRAY);
                canvas.drawRoundRect(new RectF(box), 8, 8, boxPaint);
            }
            if (i < code.length()) {
                float baseline = box.centerY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(code.substring(i, i + 1), box.centerX(), baseline, textPaint);
            }
        }
    }
}
