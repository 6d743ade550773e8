/*
 * Sets the Lottie view to GONE when its animation ends, so the view also stops taking layout
 * space.
 */
package com.torrator.qingyan.llj

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class HideOnAnimationEndListener(private val view: LottieAnimationView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
