package model

/** The last public IP seen and when. */
class EventInfo(
    @JvmField val a: String?, // LAST_PUBLIC_IP
    @JvmField val b: Long?, // LAST_PUBLIC_IP_TIMESTAMP
    @JvmField val c: String?, // LAST_PUBLIC_IPS
)
