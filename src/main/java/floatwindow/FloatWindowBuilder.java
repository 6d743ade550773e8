package floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import gravity.FloatGravity;

/**
 * A view floating over an activity's content (the "back to where you came from" button): built
 * from a layout, placed by gravity and offset, optionally draggable, found again by its tag.
 */
public final class FloatWindowBuilder {
    private static final Map<String, WeakReference<View>> SHOWN = new HashMap<>();

    /** Binds the inflated float view. */
    public interface OnInvokeView {
        void invoke(View view);
    }

    private final Activity activity;
    private int layoutId;
    private OnInvokeView onInvokeView;
    private int gravity = FloatGravity.LEFT;
    private int offsetX;
    private int offsetY;
    private boolean dragEnable;
    private String tag = "float_window";

    private FloatWindowBuilder(Activity activity) {
        this.activity = activity;
    }

    public static FloatWindowBuilder with(Activity activity) {
        return new FloatWindowBuilder(activity);
    }

    public FloatWindowBuilder setLayout(int layoutId, OnInvokeView onInvokeView) {
        this.layoutId = layoutId;
        this.onInvokeView = onInvokeView;
        return this;
    }

    public FloatWindowBuilder setLocation(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        return this;
    }

    public FloatWindowBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public FloatWindowBuilder setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        return this;
    }

    public FloatWindowBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Adds the view over the activity's content, replacing one shown under the same tag. */
    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        dismiss(tag, true);
        ViewGroup root = activity.findViewById(android.R.id.content);
        View view = LayoutInflater.from(activity).inflate(layoutId, root, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.leftMargin = offsetX;
        lp.topMargin = offsetY;
        root.addView(view, lp);
        if (onInvokeView != null) {
            onInvokeView.invoke(view);
        }
        if (dragEnable) {
            view.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                private float downY;
                private boolean dragged;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();
                            dragged = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            float dy = event.getRawY() - downY;
                            if (dragged || Math.abs(dy) > 10) {
                                dragged = true;
                                v.setTranslationY(v.getTranslationY() + dy);
                                downX = event.getRawX();
                                downY = event.getRawY();
                                return true;
                            }
                            return false;
                        default:
                            return dragged;
                    }
                }
            });
        }
        SHOWN.put(tag, new WeakReference<>(view));
    }

    /** Removes the float view shown under the tag, if any. */
    public static void dismiss(String tag, boolean force) {
        WeakReference<View> ref = SHOWN.remove(tag);
        View view = ref == null ? null : ref.get();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
