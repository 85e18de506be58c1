/*
 * Represents a named user attribute that has a timestamp, an origin and one value held in one of
 * three typed fields, and writes it as a safe parcel. The main constructor sorts the value into
 * the Long, Double or String field. The field-by-field constructor takes parcel-style fields and
 * maps a version-1 float into the Double field. getValue then returns whichever field is set.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Assertions;
import parcelio.LocationPermissionState;
import safeparcel.AbstractSafeParcelable;

public final class UserAttribute extends AbstractSafeParcelable {
    public final int version;

    public final String name;

    public final long timestamp;

    public final Long longValue;

    public final Double doubleValue;

    public final String stringValue;

    public final String origin;

    public static final Parcelable.Creator<UserAttribute> CREATOR;

    static {
        CREATOR = new ParcelCreator(6);
    }

    /**
     * Stores version 2 and accepts only a null, Long, String or Double value; an Integer such as 5
     * is not a Long, so it throws IllegalArgumentException.
     */
    public UserAttribute(long timestamp, Object value, String name, String origin) {
        super();

        Assertions.checkNotEmpty(name);

        this.version = 2;
        this.name = name;
        this.timestamp = timestamp;
        this.origin = origin;
        // A null value leaves all three value fields null, so getValue returns null.
        if (value == null) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = null;
            return;
        }

        if (value instanceof Long) {
            this.longValue = (Long) value;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (value instanceof String) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = (String) value;
        } else if (value instanceof Double) {
            this.longValue = null;
            this.doubleValue = (Double) value;
            this.stringValue = null;
        } else {
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }
    }

    public UserAttribute(RawUserAttribute rawUserAttribute) {
        this(rawUserAttribute.timestamp, rawUserAttribute.value, rawUserAttribute.name, rawUserAttribute.origin);
    }

    /**
     * Takes each field as given, with no name or type checks. floatValueV1 is used only when
     * version is 1, and in that case doubleValue is ignored.
     */
    public UserAttribute(int version, String name, long timestamp, Long longValue, Float floatValueV1, String stringValue, String origin, Double doubleValue) {
        super();

        this.version = version;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;

        // Version 1 carries the numeric value as a float
        if (version == 1) {
            this.doubleValue = floatValueV1 != null ? floatValueV1.doubleValue() : null;
        } else {
            this.doubleValue = doubleValue;
        }

        this.stringValue = stringValue;
        this.origin = origin;
    }

    /**
     * Checks the fields in a fixed order, Long then Double then String, and returns the first
     * non-null one.
     */
    public final Object getValue() {
        if (longValue != null) {
            return longValue;
        }
        if (doubleValue != null) {
            return doubleValue;
        }
        if (stringValue != null) {
            return stringValue;
        }
        return null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = LocationPermissionState.beginObjectHeader(20293, parcel);

        LocationPermissionState.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        LocationPermissionState.writeString(parcel, 2, name);

        LocationPermissionState.writeHeader(parcel, 3, 8);
        parcel.writeLong(timestamp);

        // Null numeric fields are left out of the parcel entirely, and no field 5 is written, so a
        // float value is never written.
        if (longValue != null) {
            LocationPermissionState.writeHeader(parcel, 4, 8);
            parcel.writeLong(longValue.longValue());
        }

        LocationPermissionState.writeString(parcel, 6, stringValue);
        LocationPermissionState.writeString(parcel, 7, origin);

        if (doubleValue != null) {
            LocationPermissionState.writeHeader(parcel, 8, 8);
            parcel.writeDouble(doubleValue);
        }

        LocationPermissionState.finishObjectHeader(headerStart, parcel);
    }
}
