/*
 * Draws a loading indicator of three dots in a centred horizontal row, each pulsing in size and
 * opacity one after another. init builds the dots in a resting state of 0.7 scale and 0.3 alpha;
 * stopAnimations restores that state, and every animation cycle starts and ends on it.
 * startAnimations stops first, so the animators list only ever holds the current run. Attaching,
 * detaching and the view's own visibility changes start or stop the dots, and ensureAnimating
 * restarts them only when the view is visible and no animator is running.
 */
package com.albevo.wave_iptv.ui.views

import androidx.core.content.ContextCompat

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.haxapps.waveiptv.R


import kotlin.jvm.JvmOverloads

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class PreviewDotsLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    val dots = mutableListOf<View>()
    val animators = mutableListOf<ObjectAnimator>()
    val interpolator = FastOutSlowInInterpolator()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isFocusable = false
        isClickable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        val dotSize = resources.getDimensionPixelSize(R.dimen.preview_dot_size)
        val spacing = resources.getDimensionPixelSize(R.dimen.preview_dot_spacing)
        val drawable = ContextCompat.getDrawable(context, R.drawable.preview_dot_drawable)

        repeat(3) { index ->
            val dot = View(context).apply {
                val params = LayoutParams(dotSize, dotSize)
                if (index > 0) {
                    // Spacing goes before every dot except the first, so the row is 3 × dotSize +
                    // 2 × spacing wide.
                    params.leftMargin = spacing
                }
                layoutParams = params
                // Each dot gets its own mutated copy of the drawable, so the three backgrounds do
                // not share state; a missing drawable leaves the background null.
                background = drawable?.constantState?.newDrawable()?.mutate()
                scaleX = 0.7f
                scaleY = 0.7f
                alpha = 0.3f
            }
            addView(dot)
            dots.add(dot)
        }
    }

    fun ensureAnimating() {
        if (visibility != VISIBLE) return
        if (animators.any { it.isRunning }) return
        startAnimations()
    }

    /** The TV player's call when its controls show over a visible loading view: the dots keep going. */
    fun refresh() = ensureAnimating()

    fun startAnimations() {
        stopAnimations()
        dots.forEachIndexed { index, dot ->
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                dot,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1.2f, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f, 1.2f, 0.7f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1f, 0.3f)
            ).apply {
                duration = 720L
                this.interpolator = this@PreviewDotsLoadingView.interpolator
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                // The delays are 0, 140 and 280 ms on a 720 ms cycle; a start delay applies only
                // to the first start, so the offset carries through every repeat and the pulse
                // travels left to right.
                startDelay = index * 140L
                start()
            }
            animators.add(animator)
        }
    }

    fun stopAnimations() {
        animators.forEach { it.cancel() }
        animators.clear()
        dots.forEach {
            it.scaleX = 0.7f
            it.scaleY = 0.7f
            it.alpha = 0.3f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) {
            startAnimations()
        }
    }

    override fun onDetachedFromWindow() {
        stopAnimations()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes of ancestors also arrive here; only a change to this view's own
        // visibility starts or stops the dots.
        if (changedView !== this) return
        if (visibility == VISIBLE) {
            startAnimations()
        } else {
            stopAnimations()
        }
    }
}
