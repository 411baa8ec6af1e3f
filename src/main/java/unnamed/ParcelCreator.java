/*
 * Parcelable creator that rebuilds ParcelRecord objects from a Parcel and makes arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new ParcelRecord(in);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array holds size null slots, which the caller fills.
        return new ParcelRecord[size];
    }
}
