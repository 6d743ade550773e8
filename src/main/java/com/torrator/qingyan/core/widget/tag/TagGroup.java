/*
 * Shows Tag objects as single-line text chips in a wrapping flow layout and keeps a running
 * selectedCount. setTags rebuilds every child from a list: it counts the selected tags, including
 * those not on screen, but creates views only for on-screen ones, and in append mode it adds an
 * input chip last. Taps go to TagSelectClickListener when couldSelect is set. It toggles selection
 * within exceededLimit or, in a selected-tag group, removes the chip; otherwise TagClickListener
 * only forwards the tap. TagView reads the group's style fields when it is built and in
 * updateStyle, so style changes reach existing chips only after a rebuild such as setTextColor.
 * onMeasure and onLayout wrap rows with the same spacing fields.
 */
package com.torrator.qingyan.core.widget.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrator.qingyan.bean.news.Tag;
import com.torrator.qingyan.core.widget.R;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends ViewGroup {
    /**
     * Fallbacks used by the constructor when the style attributes give no text or input colour.
     */
    public final int defaultTextColor = Color.rgb(0x49, 0xC1, 0x20);
    public final int defaultInputTextColor = Color.argb(0xDE, 0, 0, 0);
    public final int unsetValue = -1;
    /**
     * Read when each chip is created to pick its click listener, and in updateStyle to decide
     * whether the selected background and colour apply.
     */
    public boolean couldSelect;
    public int textColor;
    public int inputTextColor;
    public int checkedTextColor;
    public float textSize;
    public int horizontalSpacing;
    public int verticalSpacing;
    public int horizontalPadding;
    public int verticalPadding;
    /**
     * setTags stores the caller's list itself, so later removals made here also change that list.
     */
    public List<Tag> tags;

    public int selectedCount; // 当前选中数
    public boolean isAppendMode; // 添加模式：在组内追加一个自定义输入 tag。
    public boolean isBelongSelectedTagGroup; // 是否属于已选择的tag group。
    public OnTagClickListener onTagClickListener;
    public OnTagSelectedCountBoundaryListener onTagSelectedCountBoundaryListener;
    public OnTagSelectListener onTagSelectListener;
    public OnTagAddListener onTagAddListener;
    public OnTagRemoveListener onTagRemoveListener;
    public int inputBgResId;
    public int normalBgResId;
    public int selectedBgResId;
    public int minWidth;
    public int maxWidth;
    public int exceededLimit = 5; // 选中数上限，达到后不可再选（仅可取消或删除）
    /**
     * One instance of each listener is shared by every chip; the tapped view is recovered from the
     * onClick argument.
     */
    public TagSelectClickListener selectClickListener = new TagSelectClickListener();
    public TagClickListener clickListener = new TagClickListener();

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tagGroupStyle);
    }

    /**
     * Attributes resolve from the layout, then the tagGroupStyle theme attribute, then
     * R.style.TagGroup, and finally the defaults computed below.
     */
    public TagGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedCount = 0;

        // Defaults are converted to pixels with the current display metrics, so 8dp at density 2.0
        // becomes 16px.
        final float defaultTextSize = spToPx(13);
        final float defaultHorizontalSpacing = dpToPx(8);
        final float defaultVerticalSpacing = dpToPx(8);
        final float defaultHorizontalPadding = dpToPx(12);
        final float defaultVerticalPadding = dpToPx(8);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TagGroup, defStyle, R.style.TagGroup);
        try {
            isAppendMode = a.getBoolean(R.styleable.TagGroup_tag_isAppendMode, false);
            isBelongSelectedTagGroup = a.getBoolean(R.styleable.TagGroup_tag_isBelongSelectedTagGroup, false);
            couldSelect = a.getBoolean(R.styleable.TagGroup_tag_couldSelect, true);
            textColor = a.getColor(R.styleable.TagGroup_tag_textColor, defaultTextColor);
            inputTextColor = a.getColor(R.styleable.TagGroup_tag_inputTextColor, defaultInputTextColor);
            checkedTextColor = a.getColor(R.styleable.TagGroup_tag_checkedTextColor, Color.WHITE);

            textSize = a.getDimension(R.styleable.TagGroup_tag_textSize, defaultTextSize);
            // The int casts drop fractions, so a spacing of 16.5px is stored as 16.
            horizontalSpacing = (int) a
                    .getDimension(R.styleable.TagGroup_tag_horizontalSpacing,
                            defaultHorizontalSpacing);
            verticalSpacing = (int) a.getDimension(
                    R.styleable.TagGroup_tag_verticalSpacing,
                    defaultVerticalSpacing);
            horizontalPadding = (int) a.getDimension(
                    R.styleable.TagGroup_tag_horizontalPadding,
                    defaultHorizontalPadding);
            verticalPadding = (int) a.getDimension(
                    R.styleable.TagGroup_tag_verticalPadding,
                    defaultVerticalPadding);
            exceededLimit = a.getInt(R.styleable.TagGroup_tag_exceededLimit, 5);

            inputBgResId = a.getResourceId(R.styleable.TagGroup_tag_input_bg, R.drawable.tag_input_bg);
            normalBgResId = a.getResourceId(R.styleable.TagGroup_tag_normal_bg, R.drawable.tag_normal_bg);
            selectedBgResId = a.getResourceId(R.styleable.TagGroup_tag_selected_bg, R.drawable.tag_selected_bg);
            minWidth = (int) a.getDimension(R.styleable.TagGroup_tag_min_width, dpToPx(60));
            maxWidth = (int) a.getDimension(R.styleable.TagGroup_tag_max_width, dpToPx(300));
        } finally {
            // Done in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    /**
     * Unlike dpToPx, this also scales by the user's font size setting.
     */
    public float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Every child must be a TagView or the cast throws; an out-of-range index yields null from
     * getChildAt.
     */
    public TagView getTagView(int idx) {
        return (TagView) getChildAt(idx);
    }

    public boolean isBelongSelectedTagGroup() {
        return isBelongSelectedTagGroup;
    }

    // 判断选中数是否达到上限
    public final boolean isExceededLimit() {
        // The comparison is inclusive: with a limit of 5, a count of 5 already counts as reached.
        return selectedCount >= exceededLimit;
    }

    /**
     * Acts only if the tag is in the list and a child holds an equal tag; a tag that is listed but
     * not on screen is left untouched. Each removal lowers selectedCount by one.
     */
    public void removeTag(Tag tag) {
        if (!tags.contains(tag)) return;
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final TagView tv = (TagView) getChildAt(i);
            if (tag.equals(tv.getTag())) {
                removeView(tv);
                tags.remove(tag);
                selectedCount--;
                break;
            }
        }
    }

    /**
     * Existing chips keep their old colour, so all of them are rebuilt from a copy of the list;
     * setTags then recounts selections and re-adds the input chip.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;

        if (tags != null) {
            List<Tag> newTags = new ArrayList<>(tags);
            setTags(newTags);
        }

    }

    /**
     * A tag that is not on screen has no chip, so only its flag and the counter change. Otherwise
     * the child is found by equals and restyled.
     */
    public void deselectTag(Tag unSelectTag) {
        if (!unSelectTag.isOnScreen()) {
            unSelectTag.setSelected(false);
            selectedCount--;
            return;
        }
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final TagView tv = (TagView) getChildAt(i);
            Tag tag = tv.getTag();
            if (unSelectTag.equals(tag)) {
                tag.setSelected(false);
                tv.updateStyle();

                selectedCount--;
                break;
            }
        }
    }

    /**
     * Matches by name rather than equals, so the first chip with the same name is selected; tags
     * without a chip are never reached.
     */
    public void selectTag(Tag tag) {
        if (tag == null) {
            return;
        }
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final TagView tv = (TagView) getChildAt(i);
            Tag currentTag = tv.getTag();
            if (TextUtils.equals(tag.getName(), currentTag.getName())) { // 找到匹配的 TagView
                currentTag.setSelected(true);
                selectedCount++;
                tv.updateStyle(); // 刷新 UI（如修改背景色）
                break; // 找到后立即退出循环
            }
        }
    }

    /**
     * Children inflated from XML get TagGroupLayoutParams.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TagGroupLayoutParams(getContext(), attrs);
    }

    /**
     * @return TagView the input tag in group; null if no input tag.
     */
    public TagView getInputTag() {
        // Only the last child is examined, and only when isAppendMode is set.
        if (isAppendMode) {
            // With no children the index is -1 and getChildAt returns null, which the null check
            // covers.
            TagView tagView = getTagView(getChildCount() - 1);
            if (tagView != null && tagView.isInput()) {
                return tagView;
            }
        }
        return null;
    }

    /**
     * Collects the tag of every child with a non-null tag, in child order, whatever its selected
     * flag, including the input chip.
     */
    public List<Tag> getSelectedTagList() {
        List<Tag> selectedTagList = new ArrayList<>();
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final TagView tv = (TagView) getChildAt(i);
            Tag currentTag = tv.getTag();
            if (currentTag != null) {
                selectedTagList.add(currentTag);
            }
        }
        return selectedTagList;
    }

    /**
     * Layout the tags.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children left to right and wraps when the next one would pass maxLeft. With width
        // 300, no padding, spacing 16 and 120px chips, the first sits at 0, the second at 136, and
        // the third (272 + 120 > 300) starts a new row.
        final int width = r - l;
        final int maxLeft = width - getPaddingRight();
        int left = getPaddingLeft();

        int top = getPaddingTop();
        int height = b - t;
        int maxHeight = height - getPaddingBottom();
        int childHeight = 0;

        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeightTag = child.getMeasuredHeight();
            if (child.getVisibility() != View.GONE) {
                if (left + childWidth > maxLeft) {
                    // The new row begins below the tallest chip of the previous row plus
                    // verticalSpacing.
                    top += childHeight + verticalSpacing;

                    childHeight = childHeightTag;
                    left = getPaddingLeft();

                } else {
                    // Tracks the tallest chip in the current row so the next wrap clears it.
                    childHeight = Math.max(childHeight, childHeightTag);
                }

                child.layout(left, top, left + childWidth, top + childHeightTag);
                // Spacing is added after each chip, so the wrap test above compares against the
                // gap-inclusive position.
                left += childWidth + horizontalSpacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured first with the parent's specs; each chip's min and max widths
        // bound what it reports.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;

        int row = 0;
        int rowWidth = 0;
        int rowMaxHeight = 0;

        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if (child.getVisibility() != View.GONE) {
                // Rows wrap against widthSize less the left and right padding. rowWidth also carries
                // one trailing horizontalSpacing for each child.
                if (rowWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                    // The wrapping chip opens the new row; the finished row's height and one
                    // verticalSpacing are added to the total.
                    rowWidth = childWidth;
                    height += rowMaxHeight + verticalSpacing;
                    rowMaxHeight = childHeight;
                    row++;
                } else {
                    rowWidth += childWidth;
                    rowMaxHeight = Math.max(rowMaxHeight, childHeight);
                }
                rowWidth += horizontalSpacing;
            }
        }
        // The last row is never closed inside the loop, so its height is added here.
        height += rowMaxHeight;
        height += getPaddingTop() + getPaddingBottom();
        // A single row shrinks the width to its content. Chips of 100 and 80 with spacing 16 give
        // rowWidth 100+16+80+16 = 212, plus padding. With several rows the full available width is
        // taken.
        if (row == 0) {
            width = rowWidth;
            width += getPaddingLeft() + getPaddingRight();
        } else {
            width = widthSize;
        }

        // EXACTLY specs keep the given size; any other mode uses the computed size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    public void setOnTagAddListener(OnTagAddListener onTagAddListener) {
        this.onTagAddListener = onTagAddListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagRemoveListener(OnTagRemoveListener onTagRemoveListener) {
        this.onTagRemoveListener = onTagRemoveListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    public void setOnTagSelectedCountBoundaryListener(OnTagSelectedCountBoundaryListener onTagSelectedCountBoundaryListener) {
        this.onTagSelectedCountBoundaryListener = onTagSelectedCountBoundaryListener;
    }

    /**
     * Set tags to be displayed.
     */
    public void setTags(List<Tag> tags) {
        // The counter is rebuilt from the tags' flags, so it stays consistent only if each tag's
        // selected state is current.
        this.tags = tags;
        selectedCount = 0; // 重置计数器
        removeAllViews();
        for (Tag tag : this.tags) {
            if (tag.getSelected()) {
                selectedCount++;
            }
            // Tags not on screen still count when selected but get no chip.
            if (!tag.isOnScreen()) {
                continue;
            }

            addTagView(tag);

        }
        // Reports once, after the loop, whether at least one tag is selected.
        if (onTagSelectedCountBoundaryListener != null) {
            onTagSelectedCountBoundaryListener.onSelectedStateChanged(selectedCount > 0);
        }
        // Added after the real chips, so the input chip ends up last, where getInputTag looks for
        // it.
        if (isAppendMode) {
            addCustomInputTag();
        }
    }

    /**
     * Duplicates by equals are ignored. Each newly added tag raises selectedCount; it gets a chip
     * only if it is on screen.
     */
    public void addTag(Tag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (!tags.contains(tag)) {
            selectedCount++;
            tags.add(tag);
            if (tag.isOnScreen()) {
                addTagView(tag);
            }
        }

    }

    public void addCustomInputTag() {
        // The TYPE_CUSTOM type is what addTagView checks to keep this chip at the end.
        addInputTag(new Tag("自定义标签", Tag.TYPE_CUSTOM, false));

    }

    public void addInputTag(Tag tag) {
        // getInputTag sees an input chip only in append mode and only in the last position, so
        // only that case raises the exception.
        if (getInputTag() != null) {
            throw new IllegalStateException("Already has a INPUT tag in group.");
        }

        final TagView newChild = new TagView(getContext(), tag);
        newChild.setInput(true);
        // Restyled after setInput, because the constructor styled the chip as a non-input one.
        newChild.updateStyle();

        // The input chip always uses the select listener, whatever couldSelect says, since that
        // listener handles input chips.
        newChild.setOnClickListener(selectClickListener);
        addView(newChild);
    }


    public void addTagView(Tag tag) {

        final TagView newChild = new TagView(getContext(), tag);
        newChild.setInput(false);
        newChild.updateStyle();
        // The listener is fixed when the chip is created, so later changes to couldSelect do not
        // reach existing chips.
        if (couldSelect) {
            newChild.setOnClickListener(selectClickListener);
        } else {
            newChild.setOnClickListener(clickListener);
        }

        // If the current last child has type TYPE_CUSTOM, the new view goes just before it. This
        // keeps the tag made by addCustomInputTag at the end.
        int index = getChildCount();
        if (index > 0 && tag != null) { // keep the input tag (type TYPE_CUSTOM) last
            // With children [A, B, input], index drops from 3 to 2, giving [A, B, new, input].
            final TagView previousLast = getTagView(index - 1);
            if (previousLast != null) {
                final Tag previousTag = previousLast.getTag();
                if (previousTag.getType() == Tag.TYPE_CUSTOM) {
                    index -= 1;
                }
            }

        }
        addView(newChild, index);


    }

    public void removeTagView(TagView tv) {
        removeView(tv);
    }

    public interface OnTagClickListener {
        void onTagClick(Tag tag);
    }

    public interface OnTagAddListener {
        void onAddTag();
    }

    public interface OnTagRemoveListener {
        void onTagRemoved(Tag tag);
    }

    public interface OnTagSelectListener {
        void onTagUnselected(Tag tag);

        void onTagSelected(Tag tag);
    }

    /**
     * onSelectedStateChanged gets selectedCount > 0; onSelectedLimitExceeded fires when a select
     * or add tap meets exceededLimit.
     */
    public interface OnTagSelectedCountBoundaryListener {

        void onSelectedStateChanged(boolean hasSelected);

        void onSelectedLimitExceeded();

    }

    /**
     * Adds no fields; it only lets the group create and accept its own params type.
     */
    public static class TagGroupLayoutParams extends ViewGroup.LayoutParams {

        public TagGroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public TagGroupLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * {@link TagGroup.TagView} is the label view in {@link TagGroup}.
     */
    public class TagView extends AppCompatTextView {

        public Tag tag;

        public boolean isInput;

        public TagView(Context context, Tag tag) {
            super(context);
            this.tag = tag;
            // Padding, min and max width are copied when the chip is built; later changes to the
            // group's fields do not reach it.
            setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding);
            LayoutParams layoutParams = new TagGroupLayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            setLayoutParams(layoutParams);
            setMaxLines(1);
            // Long names stay on one line and are cut off at the end with an ellipsis once
            // maxWidth is reached.
            setEllipsize(TextUtils.TruncateAt.END);
            setGravity(Gravity.CENTER);
            setMinWidth(minWidth);
            setMaxWidth(maxWidth);
            setText(tag.getName());
            // textSize is already in pixels from getDimension or spToPx, so PX avoids scaling it a
            // second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setClickable(true);
            // At this point isInput is false, so the chip is first styled as a normal tag.
            updateStyle();
        }

        /**
         * Overrides View.getTag with a narrower return type, so values stored with setTag(Object)
         * are never returned here.
         */
        @Override
        public Tag getTag() {
            return tag;
        }

        public boolean isInput() {
            return isInput;
        }

        public void setInput(boolean input) {
            this.isInput = input;
        }

        /**
         * Background precedence: an input chip gets the input drawable; otherwise, with
         * couldSelect, the tag's selected flag picks the selected or normal drawable; without it,
         * the normal drawable.
         */
        public final void updateStyle() {
            Drawable tagIcon;
            setBackground(isInput() ? getResources().getDrawable(inputBgResId) : couldSelect ? (tag.getSelected() ? getResources().getDrawable(selectedBgResId) : getResources().getDrawable(normalBgResId)) : getResources().getDrawable(normalBgResId));

            // The plus icon goes in the left slot. Type TYPE_JUBAO gets a right arrow, and tags
            // in a selected-tag group get a right x mark.
            if (isInput()) {
                tagIcon = getResources().getDrawable(R.drawable.icon_core_widget_tag_group_text_plus_mark);
                setCompoundDrawablesWithIntrinsicBounds(tagIcon, null, null, null);
                setCompoundDrawablePadding((int) dpToPx(4));
            } else if (tag.getType() == Tag.TYPE_JUBAO) {
                tagIcon = getResources().getDrawable(R.drawable.tag_right_arrow);
                setCompoundDrawablesWithIntrinsicBounds(null, null, tagIcon, null);
            } else if (isBelongSelectedTagGroup()) {

                tagIcon = getResources().getDrawable(R.drawable.icon_core_widget_tag_group_text_x_mark);
                setCompoundDrawablesWithIntrinsicBounds(null, null, tagIcon, null);
                setCompoundDrawablePadding((int) dpToPx(8));
            }

            // Text colour follows the same precedence as the background: input colour, then
            // checked colour only when selectable and selected, else textColor.
            if (isInput()) {
                setTextColor(inputTextColor);
            } else {
                if (!couldSelect) {
                    setTextColor(textColor);

                } else {
                    if (tag.getSelected()) {
                        setTextColor(checkedTextColor);
                    } else {
                        setTextColor(textColor);

                    }
                }
            }

        }
    }

    /**
     * Set only when couldSelect is false; it forwards the tap without changing any selection
     * state.
     */
    public class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final TagView tv = (TagView) v;
            final Tag tag = tv.getTag();
            TagGroup.this.onTagClickListener.onTagClick(tag);
        }
    }

    public class TagSelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final TagView tv = (TagView) v;
            final Tag tag = tv.getTag();
            // In a selected-tag group the input chip works as an add button and every other chip
            // removes itself.
            if (isBelongSelectedTagGroup()) {

                if (tv.isInput()) {
                    // Adding is refused while the count is at the limit, in the same way as
                    // selecting.
                    if (isExceededLimit()) {
                        onTagSelectedCountBoundaryListener.onSelectedLimitExceeded();
                    } else {
                        onTagAddListener.onAddTag();
                    }
                } else {
                    // The tag is unflagged, dropped from the list and from the layout, and the
                    // counter lowered before listeners are told, so they see the group already
                    // updated.
                    boolean newState = false;
                    tag.setSelected(newState);
                    TagGroup.this.tags.remove(tag);
                    removeTagView(tv);
                    selectedCount--;

                    onTagRemoveListener.onTagRemoved(tag);
                    onTagSelectedCountBoundaryListener.onSelectedStateChanged(selectedCount > 0);
                }
            } else if (tag.getType() == Tag.TYPE_JUBAO) {
                if (TagGroup.this.onTagClickListener != null) {
                    TagGroup.this.onTagClickListener.onTagClick(tag);
                }

            } else {
                // Only selecting is blocked at the limit; deselecting always works. With a limit
                // of 5 and a count of 5, tapping an unselected chip only reports the limit, while
                // tapping a selected one drops the count to 4.
                boolean newState = !tag.getSelected();
                if (!tag.getSelected()) {
                    if (isExceededLimit()) { // 达到上限
                        TagGroup.this.onTagSelectedCountBoundaryListener.onSelectedLimitExceeded();
                        return;
                    }
                }
                tag.setSelected(newState);
                // The chip is restyled before the counter and callbacks, so listeners see the new
                // look.
                tv.updateStyle();
                if (newState) {
                    selectedCount++;
                    if (TagGroup.this.onTagSelectListener != null) {
                        TagGroup.this.onTagSelectListener.onTagSelected(tag);
                    }
                    if (TagGroup.this.onTagSelectedCountBoundaryListener != null) {
                        TagGroup.this.onTagSelectedCountBoundaryListener.onSelectedStateChanged(selectedCount > 0);
                    }
                } else {
                    selectedCount--;
                    if (TagGroup.this.onTagSelectListener != null) {
                        TagGroup.this.onTagSelectListener.onTagUnselected(tag);
                    }
                    if (TagGroup.this.onTagSelectedCountBoundaryListener != null) {
                        TagGroup.this.onTagSelectedCountBoundaryListener.onSelectedStateChanged(selectedCount > 0);
                    }
                }
            }
        }
    }
}
