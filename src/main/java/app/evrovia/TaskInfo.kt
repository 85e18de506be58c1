/*
 * Describes one task record that writes itself to a Parcel; TaskInfoCreator reads it back in the
 * same field order.
 */
package app.evrovia

import android.os.Parcel
import android.os.Parcelable

data class TaskInfo(
    val id: Long,
    val type: String,
    val name: String,
    val executionTime: Long,
    val runCount: Int
) : Parcelable {
    
    override fun describeContents(): Int = 0
    
    /**
     * Reordering these writes without changing createFromParcel would shift every later value into
     * the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeLong(executionTime)
        parcel.writeInt(runCount)
    }
    
    companion object {
        @JvmField
        val CREATOR: TaskInfoCreator = TaskInfoCreator()
    }
}
