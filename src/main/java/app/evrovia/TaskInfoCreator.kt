/*
 * Rebuilds TaskInfo from a parcel and allocates empty TaskInfo arrays for Parcelable.
 */
package app.evrovia

import android.os.Parcel
import android.os.Parcelable

class TaskInfoCreator : Parcelable.Creator<TaskInfo> {
    override fun createFromParcel(parcel: Parcel): TaskInfo {
        // A null string read from the parcel becomes empty, since type and name are non-null.
        return TaskInfo(
            id = parcel.readLong(),
            type = parcel.readString() ?: "",
            name = parcel.readString() ?: "",
            executionTime = parcel.readLong(),
            runCount = parcel.readInt()
        )
    }

    override fun newArray(size: Int): Array<TaskInfo?> {
        return arrayOfNulls(size)
    }
}
