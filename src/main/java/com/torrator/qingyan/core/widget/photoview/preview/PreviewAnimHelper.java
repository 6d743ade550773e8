package com.torrator.qingyan.core.widget.photoview.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The preview's enter and exit animations: the image zooms in from the view the preview opened
 * from (or fades in without one) and back out on exit, telling the dialog through its listeners.
 */
public class PreviewAnimHelper {

    public interface EnterListener {
        void onStart();

        void onRunning();

        void onEnd();
    }

    public interface ExitListener {
        void onStart();

        void onRunning();

        void onExit();
    }

    private static final long DURATION = 250L;

    private final PreviewDialogFragment fragment;
    private int currentIndex;
    private boolean entered;
    private boolean enterDeferred;

    public PreviewAnimHelper(PreviewDialogFragment fragment, int currentIndex) {
        this.fragment = fragment;
        this.currentIndex = currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Runs once, for the first page shown.
     */
    public void startEnterAnim(View page) {
        if (entered) {
            return;
        }
        if (page.getWidth() == 0 && !enterDeferred) {
            enterDeferred = true;
            page.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    page.getViewTreeObserver().removeOnPreDrawListener(this);
                    startEnterAnim(page);
                    return true;
                }
            });
            return;
        }
        entered = true;
        final EnterListener listener = fragment.viewModel.enterListener;
        if (listener != null) {
            listener.onStart();
        }
        final float fromScale = startScale(page);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> apply(page, fromScale, (float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onRunning();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                apply(page, fromScale, 1f);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * @return false when there is no page to animate; the caller then dismisses at once
     */
    public boolean startExitAnim() {
        final View page = fragment.viewPager == null ? null : fragment.viewPager.findViewWithTag(currentIndex);
        if (page == null) {
            return false;
        }
        final ExitListener listener = fragment.viewModel.exitListener;
        if (listener != null) {
            listener.onStart();
        }
        final float toScale = startScale(page);
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> apply(page, toScale, (float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onRunning();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        animator.start();
        return true;
    }

    /**
     * The scale of the source view against the page, or 1 (fade only) without one.
     */
    private float startScale(View page) {
        View source = fragment.viewModel.sourceView;
        if (source == null || source.getWidth() == 0 || page.getWidth() == 0) {
            return 1f;
        }
        return Math.min(1f, (float) source.getWidth() / page.getWidth());
    }

    private void apply(View page, float fromScale, float progress) {
        float scale = fromScale + (1f - fromScale) * progress;
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (fragment.rootView != null) {
            fragment.rootView.setAlpha(progress);
        }
    }
}
