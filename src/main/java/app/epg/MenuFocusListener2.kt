package app.epg

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class MenuFocusListener2(
    private val menuItems: List<View>,
    private val fragment: EpgFragment,
    private val menuContainer: View,
    private val menuTexts: List<TextView>
) : View.OnFocusChangeListener {
    /**
     * One listener serves every menu item. Expansion depends on whether any item holds focus, not
     * on v's hasFocus, so moving between items does not collapse the menu.
     */
    override fun onFocusChange(
        v: View,
        hasFocus: Boolean
    ) {
        // Vérifier si N'IMPORTE QUEL item a le focus
        val anyItemHasFocus = menuItems.any { it.hasFocus() }

        // While the menu is kept open, focus leaving every item is pulled back to
        // menuChainesClickable and no animation runs.
        if (fragment.isMenuKeptOpen && !anyItemHasFocus) {
            // Le menu est maintenu ouvert et le focus a quitté TOUS les items :
            // redonner le focus à l'item cliquable du menu.
            fragment.requireView().findViewById<View>(R.id.menuChainesClickable)?.requestFocus()

            return // IGNORER l'événement
        }

        // Changes during isUpdatingVisibility are dropped below, but the kept-open redirect above
        // still applies.
        val shouldExpand = anyItemHasFocus

        // Ignorer les changements pendant la mise à jour du menu
        if (fragment.isUpdatingVisibility) {
            return
        }

        // No-op when the state already matches, so moving between items never restarts an
        // animation.
        if (shouldExpand == fragment.isMenuExpanded) return
        fragment.isMenuExpanded = shouldExpand

        // Nettoyer les animations précédentes avant de démarrer la nouvelle
        fragment.menuAnimator?.cancel()

        // The previous set is cancelled and all view animations cleared, so the new one starts
        // from the current width, translation and alpha.
        menuContainer.clearAnimation()
        fragment.menuContentView().clearAnimation()
        menuTexts.forEach {
            it.clearAnimation()
            it.animate().cancel()
        }

        // Réinitialiser les couches matérielles avant la nouvelle animation
        menuContainer.setLayerType(View.LAYER_TYPE_NONE, null)
        fragment.menuContentView().setLayerType(View.LAYER_TYPE_NONE, null)

        if (shouldExpand) {
            // --- EXPANSION (Focus reçu) ---
            // Préparer visibilité
            menuTexts.forEach {
                // Texts become visible at alpha 0 so they only appear through the fade-in.
                it.visibility = View.VISIBLE
                it.alpha = 0f
            }

            // Animations d'expansion
            val animatorSetExpand = AnimatorSet()

            // Animation de largeur du menu
            val widthAnimator = ValueAnimator.ofInt(menuContainer.width, fragment.expandedMenuWidth).apply {
                duration = 150
                interpolator = DecelerateInterpolator(1.5f)
                // Seeded with the current width, so an interrupted collapse expands from wherever
                // it stopped.
                val targetWidth = Ref.IntRef().apply { element = menuContainer.width }
                addUpdateListener(
                    WidthAnimatorListener(targetWidth, menuContainer, 1)
                )
            }

            // Animation de translation du conteneur
            val translateAnimator = ObjectAnimator.ofFloat(
                fragment.menuContentView(),
                "translationX",
                fragment.menuContentView().translationX,
                fragment.menuTranslationX.toFloat()
            ).apply {
                duration = 150
                interpolator = DecelerateInterpolator(1.5f)
            }

            // Animation du fondu des textes
            val textAnimators = menuTexts.map { textView ->
                ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f).apply {
                    duration = 100
                    interpolator = LinearInterpolator()
                    // Fade runs from 50 to 150 ms, finishing together with the 150 ms width and
                    // translation animations.
                    startDelay = 50
                }
            }

            // Gérer la couche matérielle
            animatorSetExpand.addListener(
                LayerTypeAnimatorListener(
                    4, menuContainer, fragment
                )
            )
            animatorSetExpand.addListener(
                LayerTypeAnimatorListener(
                    2, menuContainer, fragment
                )
            )

            // Jouer toutes les animations ensemble
            animatorSetExpand.playTogether(widthAnimator, translateAnimator, *textAnimators.toTypedArray<ObjectAnimator>())
            // Kept so the next focus change can cancel it.
            fragment.menuAnimator = animatorSetExpand
            animatorSetExpand.start()
        } else {
            // --- RÉTRACTATION (Focus perdu) ---
            val animatorSetCollapse = AnimatorSet()

            // Animation de disparition des textes
            val textAnimators = menuTexts.map { textView ->
                ObjectAnimator.ofFloat(textView, "alpha", textView.alpha, 0f).apply {
                    // Texts fade out from their current alpha over 80 ms.
                    duration = 80
                    interpolator = LinearInterpolator()
                    addListener(
                        VisibilityAnimatorListener(
                            textView, 0
                        )
                    )
                }
            }

            // Animation de largeur du menu
            val widthAnimator = ValueAnimator.ofInt(menuContainer.width, fragment.collapsedMenuWidth).apply {
                duration = 150
                // Width and translation start 30 ms after the fades and end at 180 ms, so the
                // texts are gone before the menu finishes narrowing.
                startDelay = 30
                interpolator = AccelerateInterpolator(1.5f)
                val targetWidth = Ref.IntRef().apply { element = menuContainer.width }
                addUpdateListener(
                    WidthAnimatorListener(targetWidth, menuContainer, 2)
                )
            }

            // Animation de translation du conteneur
            val translateAnimator = ObjectAnimator.ofFloat(
                fragment.menuContentView(),
                "translationX",
                fragment.menuContentView().translationX,
                0f
            ).apply {
                duration = 150
                startDelay = 30
                interpolator = AccelerateInterpolator(1.5f)
            }

            // Gérer la couche matérielle
            animatorSetCollapse.addListener(
                LayerTypeAnimatorListener(
                    5, menuContainer, fragment
                )
            )
            animatorSetCollapse.addListener(
                LayerTypeAnimatorListener(
                    3, menuContainer, fragment
                )
            )

            // Jouer les fondus, la largeur et la translation ensemble ; largeur et translation ont leur propre startDelay
            animatorSetCollapse.playTogether(textAnimators + listOf(widthAnimator, translateAnimator))
            // Kept so the next focus change can cancel it.
            fragment.menuAnimator = animatorSetCollapse
            animatorSetCollapse.start()
        }
    }
}
