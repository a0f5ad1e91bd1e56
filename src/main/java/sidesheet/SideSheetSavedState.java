/*
 * Saves a side sheet's state value, taken from behavior.k when the state is created, alongside the
 * superclass state.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.recyclerview.widget.r1_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import state.ParcelableSavedState;

public final class SideSheetSavedState extends ParcelableSavedState {
	public static final Creator<SideSheetSavedState> CREATOR = new r1_2(6);
	public final int sheetState;

	public SideSheetSavedState(AbsSavedState superState, SideSheetBehavior sideSheetBehavior) {
		super(superState);
		this.sheetState = sideSheetBehavior.k;
	}

	public SideSheetSavedState(Parcel in, ClassLoader loader) {
		super(in, loader);
		this.sheetState = in.readInt();
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.sheetState);
	}
}
