package app.transition

import android.animation.Animator
import android.view.View
import android.view.WindowManager

/**
 * Builds the enter and exit animators of a floating view from the animator provider of its config.
 * Returns null when the config has no provider.
 */
internal class TransitionAnimators(
    private val view: View,
    private val layoutParams: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val config: TransitionConfig
) {
    /**
     * Both return null when the config has no animatorProvider. Otherwise the view, layout params,
     * window manager and options go to the provider unchanged.
     */
    fun enterAnimator(): Animator? = config.animatorProvider?.enter(view, layoutParams, windowManager, config.options)
    fun exitAnimator(): Animator? = config.animatorProvider?.exit(view, layoutParams, windowManager, config.options)
}
