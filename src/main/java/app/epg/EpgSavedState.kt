/*
 * Holds a selected position next to the inherited view state; writeToParcel appends it after the
 * base state, and CREATOR builds instances through EpgSavedStateCreator.
 */
package app.epg

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * Saved view state that carries a selected position.
 */
class EpgSavedState : View.BaseSavedState {

    @JvmField
    var selectedPosition: Int = 0

    constructor(parcel: Parcel) : super(parcel)

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader)

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // The int comes after the superclass fields in the parcel, so a reader must take it after
        // the base state.
        out.writeInt(selectedPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpgSavedState> = EpgSavedStateCreator()
    }
}
