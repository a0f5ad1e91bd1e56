/*
 * Fills the fragment's profile name and avatar views from a user, or shows default text and a
 * placeholder image when the user is null. Every view access is null-safe, so missing views are
 * skipped.
 */
package app.epg

import android.view.View
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.UserEntity
import com.haxapps.waveiptv.R

class ProfileUpdater(private val user: UserEntity?, private val fragment: EpgFragment) {
    fun update() {
        if (user != null) {
            // Update name
            fragment.profileNameView?.text = user.name
            // Visibility follows the fragment's showProfileName flag in both branches.
            fragment.profileNameView?.visibility = if (fragment.showProfileName) View.VISIBLE else View.GONE
            
            // Update avatar if available
            val drawableResId = try {
                // getIdentifier returns 0 when no drawable has that name. Any exception, such as
                // requireContext on a detached fragment, is also mapped to 0.
                fragment.resources.getIdentifier(user.avatar, "drawable", fragment.requireContext().packageName)
            } catch (e: Exception) {
                0
            }
            // A zero id means no drawable was found, so the placeholder is used.
            if (drawableResId != 0) {
                // Glide shows the placeholder while loading and on error, then crops the image to
                // a circle.
                fragment.profileImageView?.let { imageView ->
                    Glide.with(fragment.requireContext())
                        .load(drawableResId)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                        .into(imageView)
                }
            } else {
                fragment.profileImageView?.setImageResource(R.drawable.ic_profile_placeholder)
            }
        } else {
            // Si l'utilisateur est null, afficher les valeurs par défaut
            fragment.profileNameView?.text = fragment.getString(R.string.text_profil)
            fragment.profileNameView?.visibility = if (fragment.showProfileName) View.VISIBLE else View.GONE
            // The placeholder is set directly, without Glide, so no circle crop is applied.
            fragment.profileImageView?.setImageResource(R.drawable.ic_profile_placeholder)
        }
    }
}
