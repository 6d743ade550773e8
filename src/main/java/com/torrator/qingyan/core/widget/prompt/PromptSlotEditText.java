/*
 * Provides an EditText that treats each run from a U+00A0 character to the next U+2006 character
 * as a slot, draws a rounded highlight behind each slot and keeps the markers consistent while the
 * user edits. On every onDraw, computeHighlightRects scans the text for marker pairs and turns
 * each pair into one or two rectangles from the text Layout. The draw loops then paint each slot
 * with the stroke paint when the caret is inside it and the fill paint otherwise, before the text
 * is drawn on top. The nested SlotTextWatcher handles deleted markers: removing a start marker
 * puts the previous text back, and removing an end marker deletes the whole slot back to its start
 * marker. setSelectionFromOut buffers a caret position that the overridden setText applies in a
 * posted runnable once text is present.
 */
package com.torrator.qingyan.core.widget.prompt;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.torrator.qingyan.core.widget.R;

import app.home.DeviceUtils;
import logging.Logger2;
import app.util.DarkModeUtils;

import java.util.ArrayList;
import java.util.List;

import slot.SlotRect;
import slot.TextSpanRange;

/**
 * Holds the per-view paints and the geometry lists that computeHighlightRects refills and onDraw
 * reads, both on the UI thread.
 */
public class PromptSlotEditText extends AppCompatEditText {
    /**
     * Log tag used by SlotTextWatcher; it is public, static and not final, so one value serves
     * every instance.
     */
    public static String logTag = "SlotWatcher";
    // Paints
    private TextPaint fillPaint;
    private TextPaint strokePaint;
    /**
     * Replaced in initPaints by a theme-dependent color string before fillPaint is built, so this
     * initial value only lasts until construction finishes.
     */
    private String fillColor = "#EDF3FF";
    /**
     * Starts true, so the first non-empty setText after construction focuses the view and posts
     * the caret placement even if setSelectionFromOut was never called. Field initializers run
     * after the superclass constructor, so a setText made from inside that constructor sees false
     * here.
     */
    private boolean selectionPending = true;

    /**
     * Slot ranges from the last computeHighlightRects pass, each running from the U+00A0 index to
     * one past the matching U+2006. Being static, the list is shared by every instance and cleared
     * by whichever view draws next.
     */
    public static List<TextSpanRange> spanRanges = new ArrayList<TextSpanRange>();
    /**
     * Rectangle pairs (first row, last row) for slots that are drawn as one connected outline;
     * each inner list holds exactly two entries.
     */
    private List<List<SlotRect>> crossRowsList = new ArrayList<>();
    /**
     * Rectangles drawn one by one: single-line slots, plus both halves of a two-line slot whose
     * pieces share no columns.
     */
    private List<SlotRect> singleRowRect = new ArrayList<>();
    private int pendingSelection = 0; // buffered selection from external caller until text is known
    /**
     * Read from the scene attribute and compared by getLineSpacing with "home" and "full_screen";
     * it stays null when the one-argument constructor is used.
     */
    private String scene;


    /**
     * Keeps slot markers intact during deletion. beforeTextChanged records the removed characters,
     * and it keeps a copy of the old text when the removal is exactly one U+00A0. afterTextChanged
     * then restores that copy, or, when the removal is exactly one U+2006, also cuts everything
     * from the nearest preceding U+00A0 up to the caret. The watcher's own setText calls re-enter
     * it with the whole replaced text as deletedChar.
     */
    public static class SlotTextWatcher implements TextWatcher {

        private EditText editText;
        private boolean isDeleting = false;

        private CharSequence deletedChar;
        private String restoreText = "";

        public SlotTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (count > after) {
                isDeleting = true;
            } else {
                isDeleting = false;
            }

            // Reset on every change, so an insertion (count 0) carries over no marker from an
            // earlier deletion.
            deletedChar = "";
            if (count > 0) {
                deletedChar = s.subSequence(start, start + count); // Capture deleted character
                // restoreText is only refreshed here, so it keeps the snapshot from the last
                // start-marker deletion until the next one.
                if (deletedChar != null && TextUtils.equals(deletedChar, "\u00a0")) {
                    restoreText = s.toString();
                }
            }
            Logger2.log(logTag, "beforeTextChanged called. deletedChar:" + deletedChar + ", text length:" + editText.getText().length() + ", isEmpty:" + TextUtils.isEmpty(editText.getText()));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String newText = s.toString();

            Logger2.log(logTag, "afterTextChanged called. current text:" + newText + ", length:" + newText.length() + ", isEmpty:" + TextUtils.isEmpty(newText));

            // Read before any setText below, so this is the caret produced by the user's deletion,
            // at the spot where the removed character stood.
            int cursorPosition = editText.getSelectionEnd();
            // Handle deleted character
            if (deletedChar != null && TextUtils.equals(deletedChar, "\u00a0")) {

                Logger2.log(logTag, "Deleted START_TAG character:" + deletedChar + ", text:" + newText
                        + ",length:" + newText.length() + ", cursorPosition:" + cursorPosition + ", isEmpty:" + TextUtils.isEmpty(newText) + ", restoreContentText:" + restoreText + ",");
                // When the deletion emptied the field, it stands and nothing is restored.
                if (TextUtils.isEmpty(newText)) {
                } else {
                    // Puts back the full text from before the deletion, so a start marker cannot
                    // be removed on its own. The caret is restored only when it is positive and
                    // fits the restored text; otherwise the caret left by setText stands.
                    if (TextUtils.isEmpty(restoreText)) {
                    } else {
                        // Update the Widget with restoreContentText
                        editText.setText(restoreText);
                        // Restore cursor position only if it lies within the restored text
                        if (cursorPosition > 0 && cursorPosition <= restoreText.length()) {
                            editText.setSelection(cursorPosition);
                        }
                    }
                }
            } else if (deletedChar != null && TextUtils.equals(deletedChar, "\u2006")) {
                // Caret after the end marker was removed; after a backspace it sits where the
                // U+2006 was.
                int currentCurPos = editText.getSelectionEnd();
                if (TextUtils.isEmpty(newText)) {
                } else {
                    Logger2.log(logTag, "Deleted character: " + deletedChar + ", selectionEnd:" + currentCurPos);
                    deletedChar = null;

                    // Only the text before the caret is searched, so the nearest U+00A0 to the
                    // left of the removed end marker is found. The fromIndex equals the prefix
                    // length, so the whole prefix is searched.
                    String tempText = newText.substring(0, currentCurPos);
                    Logger2.log(logTag, "tempText:" + tempText);
                    int startIndex = tempText.lastIndexOf("\u00a0", currentCurPos);
                    Logger2.log(logTag, "startIndex:" + startIndex);

                    // With no start marker before the caret, the removal of the end marker stands
                    // unchanged.
                    if (startIndex < 0) {
                    } else {
                        // Example: "ab", U+00A0, "xy", U+2006, "cd" with a backspace after U+2006
                        // gives newText of length 7 and caret 5. The prefix holds U+00A0 at 2, so
                        // [2,5) is cut, leaving "abcd" with the caret at 2.
                        int endIndex = currentCurPos;
                        String deleteText = newText.substring(startIndex, endIndex);
                        Logger2.log(logTag, "deleteText:" + deleteText + ", endIndex:" + endIndex);

                        // Remove substring from startIndex to endIndex
                        String newTextWithoutSubstring = newText.substring(0, startIndex) + newText.substring(endIndex);
                        Logger2.log(logTag, "afterTextChanged called. newText:" + newTextWithoutSubstring + ", length:" + newTextWithoutSubstring.length());

                        // Removing the only slot can empty the field; the caret then goes to 0.
                        if (TextUtils.isEmpty(newTextWithoutSubstring)) {
                            Logger2.log(logTag, "newText is empty. setup before length:" + newTextWithoutSubstring.length());
                            Logger2.log(logTag, "newText is empty. setup after length:" + newTextWithoutSubstring.length());
                            editText.setText("");
                            editText.setSelection(0);
                        } else {
                            editText.setText(newTextWithoutSubstring);
                            // The caret lands where the removed slot began.
                            editText.setSelection(startIndex);
                        }
                    }
                }
            }

        }
    }

    /**
     * Without an AttributeSet no scene is read, so getLineSpacing uses its default spacing.
     */
    public PromptSlotEditText(Context context) {
        super(context);
        initialize();
    }

    public PromptSlotEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initialize();
    }

    public PromptSlotEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initialize();
    }

    /**
     * Only delegates; the paints keep the colors chosen when initPaints ran during construction.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the scene string from the PromptSlotEditText styleable and recycles the TypedArray
     * right away, since only the string is kept.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PromptSlotEditText);
        scene = ta.getString(R.styleable.PromptSlotEditText_scene);
        ta.recycle();
    }

    /**
     * Runs after the superclass constructor, so text set inside that constructor does not pass
     * through SlotTextWatcher.
     */
    private void initialize() {
        initPaints();
        registerWatcher();
    }

    private void registerWatcher() {
        addTextChangedListener(new SlotTextWatcher(this));
    }

    /**
     * Both paints use a CornerPathEffect with the same radius, so the outlines from the build*Path
     * helpers are drawn with rounded corners. The fill color depends on night mode; the stroke
     * color does not.
     */
    private void initPaints() {
        // Determine the fill color based on the current theme
        fillPaint = new TextPaint();
        // parseColor reads the eight-digit form with alpha first, so the night color is
        // translucent and the six-digit day color is opaque.
        fillColor = DarkModeUtils.isNightModeActive(getContext()) ? "#335079D7" : "#EDF3FF";
        fillPaint.setColor(Color.parseColor(fillColor));
        fillPaint.setStyle(Paint.Style.FILL);
        int radius = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_border_radius);
        fillPaint.setPathEffect(new CornerPathEffect(radius));

        strokePaint = new TextPaint();
        strokePaint.setColor(Color.parseColor("#2454FF"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_stroke_width));
        strokePaint.setPathEffect(new CornerPathEffect(radius));
    }


    private boolean isMultiLine(int startLine, int endLine) {
        if (startLine != endLine) {
            return true;
        }
        return false;
    }

    /**
     * Uses strict bounds: a caret at range.start (before U+00A0) or at range.end (after U+2006)
     * counts as outside. Only a caret between the markers switches the slot to the stroke paint.
     */
    private boolean isSelectionInside(TextSpanRange range) {
        int cursorPos = getSelectionStart();
        return cursorPos > range.start && cursorPos < range.end;
    }

    /**
     * Rebuilds all slot geometry from scratch. Ranges come from scanning marker pairs, and each is
     * mapped through the Layout. A range on one line gives one rectangle. A range over several
     * lines gives a first-row piece reaching the right padding and a last-row piece starting at
     * the line start. X values add the left padding to Layout positions; Y values use Layout line
     * tops and bottoms trimmed by small insets and getLineSpacing.
     */
    private void computeHighlightRects() {

        singleRowRect.clear();
        crossRowsList.clear();
        // spanRanges is cleared too, so it only lists ranges of the current text.
        spanRanges.clear();

        Logger2.log("PromptSlotEditText", "widget layout left:" + getLeft() + ", top:" + getTop() + ", right:" + getRight() + ", bottom:" + getBottom());
        Logger2.log("PromptSlotEditText", "widget width:" + getWidth() + ", height:" + getHeight());

        String inputText = getText().toString();
        if (TextUtils.isEmpty(inputText)) {
        } else {

            // Both markers must appear; a start marker with no later end marker yields no range.
            if (inputText.contains("\u00a0") && inputText.contains("\u2006")) {

                // Example: U+00A0, "a", U+2006, space, U+00A0, "b", U+2006 gives ranges (0,3) and
                // (4,7). Each end is one past its U+2006, so the end marker lies inside the slot.
                int startIndex = inputText.indexOf("\u00a0");
                int endIndex = inputText.indexOf("\u2006", startIndex + 1);
                if (endIndex >= 0) {
                    spanRanges.add(new TextSpanRange(startIndex, endIndex + 1));
                }

                // Each round looks for the next start after the last end and the next end after
                // that start. Once no start remains, startIndex turns negative and the loop stops
                // without adding.
                while (startIndex >= 0 && endIndex >= 0 && endIndex > startIndex) {
                    startIndex = inputText.indexOf("\u00a0", endIndex + 1);
                    endIndex = inputText.indexOf("\u2006", startIndex + 1);
                    if (startIndex >= 0 && endIndex >= 0) {
                        spanRanges.add(new TextSpanRange(startIndex, endIndex + 1));
                    }
                }
                Logger2.log("PromptSlotEditText", "pointList：\n" + spanRanges);


                // Before the first layout pass there is no Layout: ranges are kept but no
                // rectangles are made, so nothing is highlighted.
                Layout layout = getLayout();
                if (layout == null) {
                    return;
                }

                Logger2.log("PromptSlotEditText", "layout:" + layout);
                int lineCount = getLineCount();

                for (TextSpanRange item : spanRanges) {

                    Logger2.log("PromptSlotEditText", "x:" + item.start + ", y:" + item.end);

                    // span 对象的起始位置 Raw text code unit index
                    int start = item.start;
                    Logger2.log("PromptSlotEditText", "span 对象的起始位置start:" + start);

                    // span 对象的末尾位置 Raw text code unit index
                    int end = item.end;
                    Logger2.log("PromptSlotEditText", "span 对象的末尾位置end:" + end);

                    Logger2.log("PromptSlotEditText", "lineCount:" + lineCount);

                    // 文本偏移量的行号获取
                    int startLine = layout.getLineForOffset(start);
                    Logger2.log("PromptSlotEditText", "文本偏移量的行号startLine:" + startLine);

                    // 文本偏移量的行号获取
                    int endLine = layout.getLineForOffset(end);
                    Logger2.log("PromptSlotEditText", "文本偏移量的行号endLine:" + endLine);

                    // A range whose end offset falls on a different line from its start is split
                    // into first-row and last-row rectangles.
                    if (isMultiLine(startLine, endLine)) {

                        List<SlotRect> crossRows = new ArrayList<>();

                        // 第一行
                        int firstRowStartPos = layout.getLineStart(startLine);
                        int findStartLineEndPos = layout.getLineEnd(startLine);

                        float firstRowLeft = layout.getPrimaryHorizontal(start);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, first line, firstRowLeft:" + firstRowLeft + ", padding firstRowLeft:" + getPaddingLeft());
                        // Left edge: the start marker's Layout x plus the left padding, moved 1dp
                        // inward.
                        firstRowLeft = firstRowLeft + getPaddingLeft() + getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);

                        // 指定文本偏移量的主要水平位置
                        float firstRowRight = layout.getPrimaryHorizontal(start);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, first line, firstRowRight:" + firstRowRight + ", padding firstRowRight:" + getPaddingRight() + ", width:" + getWidth());
                        // The first row always stretches to the right edge of the text area, 1dp
                        // inside the right padding, so the highlight runs up to the wrap point.
                        firstRowRight = getWidth() - getPaddingRight() - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);

                        int firstRowTop = layout.getLineTop(startLine);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, first line, firstRowTop:" + firstRowTop + ", padding firstRowTop:" + getPaddingTop());

                        int firstRowBottom = layout.getLineBottom(startLine);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, first line, firstRowBottom:" + firstRowBottom + ", padding firstRowBottom:" + getPaddingBottom());

                        // Trimmed by getLineSpacing. In the connected case below the spacing is
                        // added back, so only the split two-rectangle case keeps the trimmed
                        // bottom.
                        firstRowBottom = (int) (firstRowBottom - getLineSpacing());

                        SlotRect firstRect = new SlotRect(firstRowLeft, firstRowTop, firstRowRight, firstRowBottom);
                        firstRect.range = item;

                        // 最后一行
                        int endRowStartPos = layout.getLineStart(endLine);
                        int findEndLineEndPos = layout.getLineEnd(endLine);

                        // The last row starts at its line's first character, 2dp left of the
                        // padded x position.
                        float endRowLeft = layout.getPrimaryHorizontal(endRowStartPos);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, end line, firstRowLeft:" + endRowLeft + ", padding firstRowLeft:" + getPaddingLeft());
                        endRowLeft = endRowLeft + getPaddingLeft() - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_2dp);

                        // 指定文本偏移量的主要水平位置
                        float endRowRight = layout.getPrimaryHorizontal(end);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, end line, firstRowRight:" + endRowRight + ", padding firstRowRight:" + getPaddingRight() + ", width:" + getWidth());
                        // Right edge at the end offset, which is one past the U+2006, with the
                        // left padding added and 1dp taken off.
                        endRowRight = endRowRight + getPaddingLeft() - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);

                        int endRowTop = layout.getLineTop(endLine);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, end line, firstRowTop:" + endRowTop + ", padding firstRowTop:" + getPaddingTop());

                        endRowTop = endRowTop + getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);

                        int endRowBottom = layout.getLineBottom(endLine);
                        Logger2.log("PromptSlotEditText", "(" + item.start + ", " + item.end + ") multi line, end line, firstRowBottom:" + endRowBottom + ", padding firstRowBottom:" + getPaddingBottom());
                        // On the last line only 0.5dp comes off the bottom; on earlier lines
                        // getLineSpacing is subtracted, matching the single-line case.
                        if (endLine == (lineCount - 1)) {
                            endRowBottom = endRowBottom - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_dot_5dp);
                        } else {
                            if (endLine < lineCount) {
                                endRowBottom = (int) (endRowBottom - getLineSpacing());
                            }
                        }

                        SlotRect endRect = new SlotRect(endRowLeft, endRowTop, endRowRight, endRowBottom);
                        endRect.range = item;

                        // When the span covers exactly two lines and the first piece starts at or
                        // right of where the last piece ends, the pieces share no columns and are
                        // kept as two separate rectangles. For example, firstRowLeft 300 and
                        // endRowRight 120 give two boxes.
                        if (firstRowLeft >= endRowRight && (endLine - startLine) == 1) {
                            firstRowTop += getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);
                            firstRect.top = firstRowTop;
                            singleRowRect.add(firstRect);
                            singleRowRect.add(endRect);

                        } else {
                            // Connected case: the first row's bottom gets back the trimmed spacing
                            // and the last row's top is raised by the same amount.
                            // buildCrossRowPath uses these edges as the steps of one outline.
                            firstRowTop += getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);
                            firstRect.top = firstRowTop;
                            firstRect.bottom = firstRowBottom + getLineSpacing();
                            crossRows.add(firstRect);

                            endRect.top = endRowTop - getLineSpacing();
                            crossRows.add(endRect);

                            crossRowsList.add(crossRows);
                        }

                    } else {
                        Logger2.log("PromptSlotEditText", "单行的数据-----------------------------------------------------------------");
                        // 指定文本偏移量的主要水平位置
                        float startX = layout.getPrimaryHorizontal(start);
                        // Single line: both x values come from the Layout with the left padding
                        // added, the start moved 1dp right and the end moved 1dp left.
                        startX = startX + getPaddingLeft() + getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);
                        Logger2.log("PromptSlotEditText", "指定文本偏移量" + start + "的主要水平位置startX：" + startX);

                        // 指定文本偏移量的主要水平位置
                        float endX = layout.getPrimaryHorizontal(end);
                        endX = endX + getPaddingLeft() - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);
                        Logger2.log("PromptSlotEditText", "指定文本偏移量" + end + "的主要水平位置endX：" + endX);

                        // 指定行的顶部的垂直位置
                        int startY = layout.getLineTop(startLine);
                        // Top is inset 1dp from the line top.
                        startY = startY + getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_1dp);
                        Logger2.log("PromptSlotEditText", "指定行(" + startLine + ")顶部的垂直位置startY:" + startY);


                        // 指定行的底部的垂直位置
                        int endY = layout.getLineBottom(endLine);
                        if (endLine == (lineCount - 1)) {
                            endY = endY - getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_dot_5dp);
                        } else {
                            if (endLine < lineCount) {
                                endY = (int) (endY - getLineSpacing());
                            }
                        }

                        Logger2.log("PromptSlotEditText", "指定行(" + endLine + ")底部的垂直位置endY:" + endY);

                        SlotRect singleRect = new SlotRect(startX, startY, endX, endY);
                        singleRect.range = item;
                        singleRowRect.add(singleRect);
                    }
                }
            }
        }
    }

    /**
     * Returns the vertical gap trimmed from line bottoms. It defaults to the 8dp dimension. For
     * scene "home" or "full_screen" it is that scene's line-height dimension minus the text size
     * minus a footer margin; for example, 60px, 42px text and a 6px margin give 12px. The result
     * goes negative when the text size exceeds the line height less the margin.
     */
    private float getLineSpacing() {
        float textSize = getTextSize();
        float lineSpacing = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_home_8dp);
        int slotFooterMargin = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_2dp);
        // The footer margin becomes 4dp instead of 2dp on devices that pass the DeviceUtils check.
        if (DeviceUtils.isXiaomi()) {
            slotFooterMargin = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_4dp);
        }

        if (TextUtils.equals(scene, "home")) {
            int slotBottomHeight = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_home_line_height);
            lineSpacing = slotBottomHeight - textSize - slotFooterMargin;
        } else if (TextUtils.equals(scene, "full_screen")) {
            int slotBottomHeight = getResources().getDimensionPixelSize(R.dimen.core_widget_prompt_slot_full_screen_line_height);
            lineSpacing = slotBottomHeight - textSize - slotFooterMargin;
        }
        return lineSpacing;
    }

    // 辅助方法：构造跨行的 Path（多行标签）
    private Path buildCrossRowPath(SlotRect firstRow, SlotRect endRow) {
        // Eight-point outline, clockwise from the first row's top-left. It runs across the first
        // row, down its right edge to the last row's top, out to the last row's right, along its
        // bottom, and up its left edge to the first row's bottom. The rows in between are covered
        // across the span from end.left to first.right.
        Path path = new Path();
        path.moveTo(firstRow.left, firstRow.top);
        path.lineTo(firstRow.right, firstRow.top);
        path.lineTo(firstRow.right, endRow.top);
        path.lineTo(endRow.right, endRow.top);
        path.lineTo(endRow.right, endRow.bottom);
        path.lineTo(endRow.left, endRow.bottom);
        path.lineTo(endRow.left, firstRow.bottom);
        path.lineTo(firstRow.left, firstRow.bottom);
        path.close();
        return path;
    }

    // 辅助方法：构造单行的 Path（单行标签）
    private Path buildSingleRowPath(SlotRect rect) {
        // Plain rectangle path; the CornerPathEffect on both paints rounds its corners.
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Geometry is recomputed on every draw, so it follows edits and re-layouts. With empty
        // text the lists keep their last contents but are not drawn.
        if (!TextUtils.isEmpty(getText())) {
            computeHighlightRects();
            // 绘制跨行的槽位矩形
            for (List<SlotRect> crossRows : crossRowsList) {
                // Each inner list holds the first-row and last-row rectangles, in that order.
                SlotRect first = crossRows.get(0);
                SlotRect end = crossRows.get(1);
                Logger2.log("PromptSlotEditText", "crossRowsList:" + crossRows);
                canvas.save();
                Path path = buildCrossRowPath(first, end);
                // Only the first row's range is checked; both rectangles carry the same range.
                boolean inside = isSelectionInside(first.range);
                // 光标在槽位内时描边，否则填充
                canvas.drawPath(path, inside ? strokePaint : fillPaint);
                canvas.restore();
            }

            // 绘制单行的槽位矩形
            for (SlotRect rect : singleRowRect) {
                Logger2.log("PromptSlotEditText", "singleRowRect:" + singleRowRect);
                canvas.save();
                Path path = buildSingleRowPath(rect);
                boolean inside = isSelectionInside(rect.range);
                canvas.drawPath(path, inside ? strokePaint : fillPaint);
                canvas.restore();
            }
        }
        // Called last, so the text is drawn over the slot backgrounds.
        super.onDraw(canvas);
    }


    // setSelectionFromOut: caller may set selection before text is bound; it is applied after the next setText.
    public void setSelectionFromOut(int selection) {
        // Only stores the value; the caret moves after the next non-empty setText posts the
        // runnable below.
        pendingSelection = selection;
        selectionPending = true;
    }

    /**
     * TextView's setText(CharSequence) overloads route here, so this also runs for the watcher's
     * restore and removal calls while selectionPending is still true.
     */
    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (selectionPending && !TextUtils.isEmpty(text)) {
            // Focus is requested now. The caret is set in a posted runnable, so it runs after this
            // call returns and the new text is in place.
            requestFocus();
            post(new Runnable() {
                @Override
                public void run() {
                    // A pending value of 0 or of the text length, meaning the caret at either end,
                    // is moved to the first U+2006, which puts the caret inside the first slot.
                    // For "a", U+00A0, "topic", U+2006 (length 8), it becomes 7, inside range
                    // (1,8).
                    if (pendingSelection == 0 || pendingSelection == getText().length()) {
                        if (getText().toString().contains("\u2006")) {
                            pendingSelection = getText().toString().indexOf("\u2006");
                        }
                    }
                    // A value of 0 or one beyond the current length is not applied, but the
                    // pending state below is still cleared.
                    if (pendingSelection > 0 && pendingSelection <= getText().length()) {
                        setSelection(pendingSelection);
                        pendingSelection = 0;
                    }
                    // Cleared whether or not a caret was set, so later setText calls leave the
                    // caret alone until setSelectionFromOut is called again.
                    selectionPending = false;
                }
            });
        }
    }
}
