package model

/** Free and used device storage and RAM, in bytes. */
class StorageInfo(
    @JvmField val a: Long?, // DEVICE_STORAGE_FREE_BYTES
    @JvmField val b: Long?, // DEVICE_STORAGE_USED_BYTES
    @JvmField val c: Long?, // DEVICE_RAM_FREE_BYTES
    @JvmField val d: Long?, // DEVICE_RAM_USED_BYTES
)
