package app.tagged

import app.util.PremiumCallback

/**
 * The premium gate's answer as the tagged holders name it: granted (the dialog's confirm) or
 * denied (its close).
 */
interface PremiumListener : PremiumCallback {
    fun onPremiumGranted()

    fun onPremiumDenied()

    override fun onConfirm() = onPremiumGranted()

    override fun onClose() = onPremiumDenied()
}
