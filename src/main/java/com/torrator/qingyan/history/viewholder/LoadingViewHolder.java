/*
 * Plays an endlessly repeating spinner rotation on the loading row's image. The animation set is
 * built once, on the first call to startLoadingAnimation, and the same set is restarted on each
 * later call.
 */
package com.torrator.qingyan.history.viewholder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    private ImageView iv_ing;
    private AnimationSet animationSet;

    public LoadingViewHolder(View view) {
        super(view);
        iv_ing = view.findViewById(R.id.iv_history_loading);
    }

    public void startLoadingAnimation() {
        if (animationSet == null) {
            animationSet = new AnimationSet(true);
            // The image turns from 0 to 359 degrees around its own centre, once per second, at
            // constant speed and without end.
            Animation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setStartOffset(0);
            rotateAnimation.setDuration(1000L);
            LinearInterpolator mInterpolator = new LinearInterpolator();
            animationSet.setInterpolator(mInterpolator);
            animationSet.addAnimation(rotateAnimation);
        }
        iv_ing.startAnimation(animationSet);
    }
}
