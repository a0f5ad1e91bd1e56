package app.epg

import android.view.View

/**
 * Second declaration of [ViewFocusListener] holding the library variants R8 merged into it
 * (Material's clear-text and exposed-dropdown end-icon delegates, which follow the edit text's
 * focus through their package-private state). Material registers and runs these listeners itself;
 * no app code creates these variants. ViewFocusListener.kt (the app variants) is the copy the
 * build compiles; this one stays out.
 */
class ViewFocusListener(
    val target: Any?, // Data/Controller
    val variant: Int   // Variant Selector
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (variant) {
            15 -> {
                // Runs on both gain and loss; hasFocus is not read.
                val delegate = target as k8.c_2
                delegate.t(delegate.u())
            }

            16 -> {
                val delegate = target as k8.h_2
                // l is set before q() is called; the extra reset on focus loss comes after q().
                delegate.l = hasFocus
                delegate.q()
                if (!hasFocus) {
                    delegate.t(false)
                    delegate.m = false
                }
            }
        }
    }
}
