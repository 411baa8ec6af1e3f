package unnamed;

import android.os.Bundle;
import android.os.Parcel;

/** The values of one record, read back from a parcel as a bundle. */
public final class ParcelRecord {
    public final Bundle values;

    public ParcelRecord(Parcel in) {
        this.values = in.readBundle(ParcelRecord.class.getClassLoader());
    }
}
