package app.epg

import android.os.SystemClock
import android.view.View
import com.albevo.wave_iptv.EpgFragment

class FocusChangeListener3(
	val kind: Int,
	val fragment: EpgFragment
) : View.OnFocusChangeListener {
	override fun onFocusChange(view: View?, hasFocus: Boolean) {
		when (kind) {
			0 -> {
				fragment.onChannelFocusChange(view!!, hasFocus)
			}
			1 -> {
				fragment.onChannelFocusChange(view!!, hasFocus)
			}
			2 ->
			{
				// Annule le débounce en attente
				val dr = fragment.focusDebounceRunnable
				val dh = fragment.focusHandler
				dr?.let { dh.removeCallbacks(it) }

				// Only focus loss schedules a task. If focus returns within 150 ms, the task is
				// cancelled before it runs.
				if (!hasFocus && fragment.focusDebounceEnabled) {
					// Débounce différé : seul l'horodatage de la perte de focus est noté
					if (fragment.isFocusDebounceDeferred) {
						fragment.lastFocusLossTime = SystemClock.uptimeMillis()
					} else {
						// Débounce standard : nouvelle tâche exécutée après 150 ms
						val task = EpgActionTask(1, fragment)
						fragment.focusDebounceRunnable = task
						dh.postDelayed(task, 150L)
					}
				}
			}
			else ->
			{
				// Annule le débounce en attente
				val dr = fragment.focusDebounceRunnable
				val dh = fragment.focusHandler
				dr?.let { dh.removeCallbacks(it) }

				if (!hasFocus && fragment.focusDebounceEnabled) {
					// Débounce différé : seul l'horodatage de la perte de focus est noté
					if (fragment.isFocusDebounceDeferred) {
						fragment.lastFocusLossTime = SystemClock.uptimeMillis()
					} else {
						// Débounce standard : nouvelle tâche exécutée après 150 ms
						val task = EpgActionTask(20, fragment)
						fragment.focusDebounceRunnable = task
						dh.postDelayed(task, 150L)
					}
				}
			}
		}
	}
}
