/*
 * Wraps an analytics event's parameter Bundle so it can be sent as a safe parcel, read for its
 * value and currency keys, and iterated through EventParamsIterator.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import iteration.EventParamsIterator;
import parcelio.LocationPermissionState;
import safeparcel.AbstractSafeParcelable;

public final class EventParams extends AbstractSafeParcelable implements Iterable {
    public static final Parcelable.Creator<EventParams> CREATOR;

    static {
        CREATOR = new ParcelCreator(2);

    }

    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        super();
        this.bundle = bundle;
    }

    public final Double getValue() {
        // Bundle.getDouble returns 0.0 when the key is absent, so this never returns null.
        return this.bundle.getDouble("value");
    }

    public final Bundle getBundleCopy() {
        return new Bundle(this.bundle);
    }

    @Override
    public final Iterator iterator() {
        return new EventParamsIterator(this);
    }

    public final String getCurrency() {
        return this.bundle.getString("currency");
    }

    @Override
    public final String toString() {
        return this.bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int i = LocationPermissionState.beginObjectHeader(20293, parcel);
        // A copy of the bundle is written as field 2 between the object header calls; the start
        // position i is needed to close the header.
        LocationPermissionState.writeBundle(parcel, 2, this.getBundleCopy());
        LocationPermissionState.finishObjectHeader(i, parcel);
    }
}
