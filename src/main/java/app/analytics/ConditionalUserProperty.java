/*
 * Holds a conditional user property: appId, name, a UserAttribute value, an active flag, origin,
 * three timestamps and three EventInfo references. writeToParcel stores these as tagged fields
 * numbered 2 to 12. ParcelCreator kind 0 reads the same numbers back into the eleven-argument
 * constructor, so both sides must keep the numbering in step.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Assertions;

public final class ConditionalUserProperty extends c2.a_2 {
   /**
    * Kind 0 makes ParcelCreator build this class in createFromParcel and arrays of it in newArray.
    */
   public static final Parcelable.Creator<ConditionalUserProperty> CREATOR = new ParcelCreator(0);
   public String appId;
   public boolean active;
   public long creationTimestamp;

   public final long creationTime;
   public long expiryTimestamp;

   public String origin;
   public String name;

   public final EventInfo payload;
   public EventInfo timedOutEvent;

   public final EventInfo triggerEvent;

   public UserAttribute value;

   /**
    * Parameters run in parcel field order, 2 through 12, which is how ParcelCreator passes what it
    * read.
    */
   public ConditionalUserProperty(String appId, String name, UserAttribute value, long creationTimestamp, boolean active, String origin, EventInfo triggerEvent, long expiryTimestamp, EventInfo timedOutEvent, long creationTime, EventInfo payload) {
      this.appId = appId;
      this.name = name;
      this.value = value;
      this.creationTimestamp = creationTimestamp;
      this.active = active;
      this.origin = origin;
      this.triggerEvent = triggerEvent;
      this.expiryTimestamp = expiryTimestamp;
      this.timedOutEvent = timedOutEvent;
      this.creationTime = creationTime;
      this.payload = payload;
   }

   /**
    * Shallow copy: value and the three EventInfo fields end up as the same objects as in
    * userProperty.
    */
   public ConditionalUserProperty(ConditionalUserProperty userProperty) {
      Assertions.checkNotNull(userProperty);
      this.appId = userProperty.appId;
      this.name = userProperty.name;
      this.value = userProperty.value;
      this.creationTimestamp = userProperty.creationTimestamp;
      this.active = userProperty.active;
      this.origin = userProperty.origin;
      this.triggerEvent = userProperty.triggerEvent;
      this.expiryTimestamp = userProperty.expiryTimestamp;
      this.timedOutEvent = userProperty.timedOutEvent;
      this.creationTime = userProperty.creationTime;
      this.payload = userProperty.payload;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The returned start must reach finishHeader after the last field is written.
      int start = common.LocationPermissionState.beginHeader(20293, parcel);
      common.LocationPermissionState.writeString(parcel, 2, this.appId);
      common.LocationPermissionState.writeString(parcel, 3, this.name);
      common.LocationPermissionState.writeParcelable(parcel, 4, this.value, flags);
      long timestamp = this.creationTimestamp;
      // Primitive fields get a header with the field number and the payload size in bytes: 8 for
      // each long and 4 for the boolean, which is written as int 1 or 0.
      common.LocationPermissionState.writeFieldHeader(parcel, 5, 8);
      parcel.writeLong(timestamp);
      boolean isActive = this.active;
      common.LocationPermissionState.writeFieldHeader(parcel, 6, 4);
      parcel.writeInt(isActive ? 1 : 0);
      common.LocationPermissionState.writeString(parcel, 7, this.origin);
      common.LocationPermissionState.writeParcelable(parcel, 8, this.triggerEvent, flags);
      timestamp = this.expiryTimestamp;
      common.LocationPermissionState.writeFieldHeader(parcel, 9, 8);
      parcel.writeLong(timestamp);
      common.LocationPermissionState.writeParcelable(parcel, 10, this.timedOutEvent, flags);
      timestamp = this.creationTime;
      common.LocationPermissionState.writeFieldHeader(parcel, 11, 8);
      parcel.writeLong(timestamp);
      common.LocationPermissionState.writeParcelable(parcel, 12, this.payload, flags);
      common.LocationPermissionState.finishHeader(start, parcel);
   }
}
