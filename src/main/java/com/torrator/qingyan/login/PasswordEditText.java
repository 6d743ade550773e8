/*
 * Edit text that keeps the real password in its own buffer while the widget shows bullets, with
 * only the newest character briefly in plain form. The watcher added in setupInput records each
 * change's range and old length, applies the same range to the buffer, then redraws through
 * updateDisplayText. A main-looper handler posts a 3000 ms timer after each edit that masks the
 * last character. setPasswordVisible switches between the plain buffer and an all-bullet display.
 * getRealPassword exposes the buffer. An optional mode drops typed spaces and blocks the
 * copy/paste menu.
 */
package com.torrator.qingyan.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

public class PasswordEditText extends AppCompatEditText {

    /**
     * Bound to the main looper so the mask timer runs on the UI thread that owns the view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently posted mask timer, so the next edit or a switch to visible mode can
     * cancel it.
     */
    private Runnable mMaskRunnable;

    // 掩码显示间隔时间，单位为毫秒
    private static final int MASK_DELAY = 3000;
    /**
     * U+2022 bullet used for every hidden character.
     */
    private static final char MASK_CHAR = '\u2022';

    /**
     * Source of truth for the password. While hidden, the widget's text holds only bullets plus at
     * most one plain character. Positions here map one to one onto positions in the display text.
     */
    private final StringBuilder mRealText = new StringBuilder();
    private boolean isPasswordVisible = false;
    /**
     * The constructors run setupInput while this is still false, so the copy/paste block there
     * does not apply at construction; setDisableCopyPasteAndSpace applies it.
     */
    private boolean disableCopyPasteAndSpace = false;

    public PasswordEditText(Context context) {
        super(context);
        setupInput();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInput();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupInput();
    }

    public final void setupInput() {
        // 不使用系统的密码变换，由自身维护掩码显示
        setTransformationMethod(null);

        if (disableCopyPasteAndSpace) {
            disableCopyPaste();
        }

        addTextChangedListener(new TextWatcher() {
            // Filled by beforeTextChanged and onTextChanged, so afterTextChanged knows the old
            // length and which range changed.
            private int mBeforeLength;
            private int mStart;
            private int mBefore;
            private int mCount;
            // 标记是否正在过滤空格（用于屏蔽输入）
            private boolean mIsFilteringSpace = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBeforeLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start;
                mBefore = before;
                mCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When updateDisplayText calls setText, this watcher runs again. The redraw has
                // the same length as the text it replaces, so neither branch runs and the buffer
                // is not edited twice.
                String text = s.toString();

                // The changed range of the new text replaces the same range of mRealText; for
                // example, display "•b" becoming "•bc" appends 'c' to mRealText.
                if (text.length() > mBeforeLength) {
                    // Last character of the inserted range; for a multi-character paste, only its
                    // final character is checked for a space.
                    char inputChar = text.charAt(mStart + mCount - 1);

                    // 如果尝试输入空格
                    if (disableCopyPasteAndSpace && inputChar == ' ') {
                        // 设置标志位，防止接下来的删除操作再次触发 mRealText 的删除逻辑
                        mIsFilteringSpace = true;
                        // 移除输入的空格
                        s.delete(mStart + mCount - 1, mStart + mCount);
                        return; // 直接返回，不记录字符，也不开启掩码倒计时
                    }

                    // 正常的输入逻辑
                    mRealText.replace(mStart, mStart + mBefore, text.substring(mStart, mStart + mCount));
                    updateDisplayText(false); // 显示中，仅掩盖旧字符
                } else if (text.length() < mBeforeLength) {
                    // 删除逻辑
                    if (mBeforeLength > 0) {
                        // 如果标志位为 true，说明刚才是系统在删除被拦截的空格，
                        // 此时不要去动 mRealText
                        if (mIsFilteringSpace) {
                            mIsFilteringSpace = false; // 复位标志位
                            return;
                        }
                        // This guard skips the update when the display shrinks
                        // while mRealText is already empty.
                        if (mRealText.length() > 0) {
                            // Backspace on display "••c" gives start 2, before 1, count 0, so
                            // replace(2, 3, "") turns "abc" into "ab" and the redraw shows "•b".
                            mRealText.replace(mStart, mStart + mBefore, text.substring(mStart, mStart + mCount));
                        }
                        updateDisplayText(false);
                    }
                }

                // Each edit cancels the pending timer and starts a new one, so the last plain
                // character stays visible until 3000 ms after the latest edit; an empty buffer
                // gets no timer.
                if (!isPasswordVisible) {
                    if (mMaskRunnable != null) {
                        mHandler.removeCallbacks(mMaskRunnable);
                    }
                    if (mRealText.length() > 0) {
                        mMaskRunnable = () -> onMaskTimeout();
                        mHandler.postDelayed(mMaskRunnable, MASK_DELAY);
                    }
                }
                // Keep the caret at the end.
                setSelection(getText().length());
            }

            private void onMaskTimeout() {
                // 3秒后自动将末尾一个字符掩码起来
                updateDisplayText(true);
                mHandler.removeCallbacks(mMaskRunnable);
            }
        });
    }

    public boolean isPasswordVisible() {
        return isPasswordVisible;
    }

    /**
     * While visible, the text is reset only when it differs from the buffer, which avoids an extra
     * watcher pass. While hidden, the text is rebuilt: for buffer "abc", maskAll gives "•••" and
     * otherwise "••c"; an empty buffer gives an empty string.
     */
    public final void updateDisplayText(boolean maskAll) {
        if (isPasswordVisible) {
            Editable currentEditable = getText();
            if (currentEditable == null) return;
            String currentText = currentEditable.toString();
            String realText = mRealText.toString();

            if (!TextUtils.equals(currentText, realText)) {
                setText(realText);
                setSelection(getText().length());
            }
        } else {
            StringBuilder displayBuilder = new StringBuilder();
            if (maskAll) {
                for (int i = 0; i < mRealText.length(); i++) {
                    displayBuilder.append(MASK_CHAR);
                }
            } else {
                for (int i = 0; i < mRealText.length() - 1; i++) {
                    displayBuilder.append(MASK_CHAR);
                }
                if (mRealText.length() > 0) {
                    displayBuilder.append(mRealText.charAt(mRealText.length() - 1));
                }
            }

            setText(displayBuilder.toString());
            setSelection(getText().length());
        }
    }

    /**
     * The buffer is emptied before setText, so the watcher's deletion pass finds it empty and
     * skips its replace.
     */
    public void clearText() {
        mRealText.setLength(0);
        setText("");
    }

    /**
     * Returns the real characters, not the bullets held in getText.
     */
    public String getRealPassword() {
        return mRealText.toString();
    }

    /**
     * 设置是否禁止该控件的复制粘贴和空格输入*/
    public void setDisableCopyPasteAndSpace(boolean disableCopyPasteAndSpace) {
        // Passing false lets spaces through the watcher again but leaves an already installed
        // copy/paste block in place.
        this.disableCopyPasteAndSpace = disableCopyPasteAndSpace;
        if (disableCopyPasteAndSpace) {
            disableCopyPaste();
        }
    }

    /** 屏蔽复制粘贴 */
    private void disableCopyPaste() {
        // Returning false from onCreateActionMode stops the selection action mode that carries the
        // copy, cut and paste menu; disabling long click removes the usual way to open it.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        setLongClickable(false);
    }

    /**
     * 设置密码是否可见
     */
    public void setPasswordVisible(boolean visible) {
        // Showing cancels the mask timer and puts the whole buffer into the view; that same-length
        // setText passes through the watcher without editing the buffer or posting a timer. Hiding
        // masks every character, including the last.
        isPasswordVisible = visible;
        if (visible) {
            if (mMaskRunnable != null) {
                mHandler.removeCallbacks(mMaskRunnable);
            }
            setText(mRealText.toString());
        } else {
            updateDisplayText(true);
        }
        setSelection(getText().length());
    }
}
