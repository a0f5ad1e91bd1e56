/*
 * Saves a bottom bar's FAB alignment mode and visibility on top of the superclass state.
 */
package bottomappbar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.r1_2;

import state.ParcelableSavedState;

public final class BottomAppBarSavedState extends ParcelableSavedState {
	public static final Creator<BottomAppBarSavedState> CREATOR = new r1_2(5);
	public int fabAlignmentMode;
	public boolean fabVisible;

	public BottomAppBarSavedState(Parcel in, ClassLoader loader) {
		super(in, loader);
		this.fabAlignmentMode = in.readInt();
		this.fabVisible = in.readInt() != 0;
	}

	public BottomAppBarSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.fabAlignmentMode);
		out.writeInt(this.fabVisible ? 1 : 0);
	}
}
