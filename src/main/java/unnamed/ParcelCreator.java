/*
 * A Parcelable creator whose kind picks the type it builds. Kind 0 delegates to ParcelImpl.CREATOR
 * and makes ParcelImpl arrays; every other kind reads a ParcelableState from the parcel and makes
 * ParcelableState arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int i) {
        this.kind = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                return ParcelImpl.CREATOR.createFromParcel(parcel);
            default:
                return new ParcelableState(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (kind) {
            case 0:
                return new ParcelImpl[i];
            default:
                return new ParcelableState[i];
        }
    }
}
