/*
 * A dialog show listener whose kind decides the work in onShow. Kinds 0 and 1 come from the first
 * constructor: they focus an optional text field, raise the soft keyboard and give the positive
 * button a MenuClickListener built from the stored fragment, field, dialog, extra and position.
 * The second constructor always sets kind 2, which reaches the else branch and posts a
 * PostedTaskRunnable onto a RecyclerView when the list is not empty. The casts in onShow depend on
 * the constructor arguments matching the kind.
 */
package app.epg

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.GroupListFragment
import androidx.appcompat.app.AlertDialog
class DialogShowListener : DialogInterface.OnShowListener
{
    // Selects the onShow branch; any value other than 0 or 1 reaches the else branch, which casts
    // target to a list.
    val kind: Int
    val target: Any
    val anchor: View?
    val position: Int
    val extra: Any

    // For action 0, owner must be a ChannelVisibilityListFragment and index a ChannelItem; for
    // action 1, a GroupListFragment and a String, since onShow casts them that way.
    constructor(
        owner: Fragment,
        view: TextInputEditText?,
        index: Any,
        eventId: Int,
        action: Int
    )
    {
        this.kind = action
        this.target = owner
        this.anchor = view
        this.extra = index
        this.position = eventId
    }

    // pixel becomes the target, widget the anchor, type the position and dim the extra, matching
    // the casts in the else branch of onShow.
    constructor(
        type: Int,
        dim: LinearLayoutManager,
        widget: RecyclerView,
        pixel: ArrayList<*>
    )
    {
        this.kind = 2
        this.target = pixel
        this.anchor = widget

        this.position = type
        this.extra = dim
    }

    override fun onShow(dialog: DialogInterface)
    {
        when (kind)
        {
            0 ->
            {
                val frag = target as ChannelVisibilityListFragment
                val dialogF : AlertDialog = dialog as AlertDialog
                val edit : TextInputEditText? = anchor as TextInputEditText?
                if (edit != null)
                {
                    edit.requestFocus()
                    // The keyboard is requested only when the service lookup is non-null; the
                    // field gets focus first because showSoftInput acts on the view that holds
                    // focus.
                    val imm = frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
                }
                // The dialog's buttons exist once it is shown, and a listener set on the button
                // replaces the dialog's own handler, so a positive click no longer dismisses the
                // dialog by itself; the dialog is passed on to the listener.
                dialogF.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    MenuClickListener(
                        frag,
                        edit,
                        dialogF,
                        extra as ChannelItem,
                        position,
                        0
                    ))
            }

            1 ->
            {
                val group: GroupListFragment = target as GroupListFragment

                val dialogF: AlertDialog = dialog as AlertDialog
                val input1: TextInputEditText? = anchor as TextInputEditText?
                if (input1 != null)
                {
                    input1.requestFocus()
                    val imm1 = group.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm1 != null)
                    {
                        input1.requestFocus()
                        imm1.showSoftInput(input1, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
                dialogF.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    MenuClickListener(
                        group,
                        input1,
                        dialogF,
                        extra as String,
                        position,
                        2
                    )
                )
            }

            else ->
            {
                val hFragment : ArrayList<*> = target as ArrayList<*>
                val hLm : LinearLayoutManager = extra as LinearLayoutManager
                // An empty list posts nothing; otherwise rv.post queues the runnable on the view's
                // message queue, so it runs after onShow returns.
                if (hFragment.isNotEmpty())
                {
                    val rv: RecyclerView = anchor as RecyclerView

                    rv.post(com.google.firebase.firestore.local.PostedTaskRunnable(position, hLm, rv, hFragment))
                }
            }
        }
    }
}
