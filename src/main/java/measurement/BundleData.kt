package measurement

/** A callback that the ICMP test's components hold; nothing in this code calls it yet. */
interface BundleData
