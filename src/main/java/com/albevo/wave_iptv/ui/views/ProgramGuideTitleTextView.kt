/*
 * Holds programme titles and drops every requestLayout call while suppressLayout is true, so
 * updates made in that window do not request a new layout pass.
 */
package com.albevo.wave_iptv.ui.views

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textview.MaterialTextView

import kotlin.jvm.JvmOverloads

class ProgramGuideTitleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialTextView(context, attrs, 0) {

    var suppressLayout: Boolean = false

    override fun requestLayout() {
        if (!suppressLayout) {
            super.requestLayout()
        }
    }
}
