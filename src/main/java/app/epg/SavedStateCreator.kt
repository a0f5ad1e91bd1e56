/*
 * Recreates EpgSavedState from a Parcel: the EpgSavedState constructor reads first, then
 * selectedPosition is read as the next int, so the writer must place that int after the base
 * state.
 */
package app.epg

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.ClassLoaderCreator<EpgSavedState?> {
    override fun createFromParcel(parcel: Parcel): EpgSavedState? {
        val state = EpgSavedState(parcel)
        state.selectedPosition = parcel.readInt()
        return state
    }
    
    override fun createFromParcel(parcel: Parcel, loader: ClassLoader?): EpgSavedState? {
        val state = EpgSavedState(parcel, loader)
        state.selectedPosition = parcel.readInt()
        return state
    }
    
    override fun newArray(size: Int): Array<EpgSavedState?> {
        return arrayOfNulls(size)
    }
}
