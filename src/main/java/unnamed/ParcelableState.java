/*
 * Extends the view's base saved state with one refreshing flag. writeToParcel appends the flag
 * after the superclass data, and the Parcel constructor reads it back. CREATOR is a ParcelCreator
 * of kind 1.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * RefreshLayout's saved state: whether it was refreshing.
 */
public final class ParcelableState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(1);
    public final boolean refreshing;

    public ParcelableState(Parcelable superState, boolean refreshing) {
        super(superState);
        this.refreshing = refreshing;
    }

    public ParcelableState(Parcel parcel) {
        super(parcel);
        // Read after super(parcel) has consumed the superclass data, matching the write order
        // below. Any nonzero byte reads as true.
        this.refreshing = parcel.readByte() != 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written last as one byte. Changing this order breaks the Parcel constructor.
        out.writeByte((byte) (refreshing ? 1 : 0));
    }
}
