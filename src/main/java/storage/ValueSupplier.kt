package storage

import androidx.room.RoomDatabase

/** The callback registered on the speed_frontend database; it keeps Room's default handling. */
class ValueSupplier : RoomDatabase.Callback()
