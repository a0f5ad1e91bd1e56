package app.epg

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds an [EpgSavedState]: the superclass state first, then the selected position, in the
 * order writeToParcel wrote them.
 */
class EpgSavedStateCreator : Parcelable.ClassLoaderCreator<EpgSavedState> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader?): EpgSavedState =
        EpgSavedState(source, loader).also { it.selectedPosition = source.readInt() }

    override fun createFromParcel(source: Parcel): EpgSavedState =
        EpgSavedState(source).also { it.selectedPosition = source.readInt() }

    override fun newArray(size: Int): Array<EpgSavedState?> = arrayOfNulls(size)
}
