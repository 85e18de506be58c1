package telephony

/**
 * The callbacks that follow cell-info changes of one subscription; callers lock the list while
 * they check and add.
 */
class CellInfoRegistry {
    /**
     * PhoneStateMonitor copies this list under its lock before calling out.
     */
    val listeners: MutableList<CellsInfoCallback> = ArrayList()
}
