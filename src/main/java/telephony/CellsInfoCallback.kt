package telephony

/** Told when the cells the device sees change; the list may be empty or null. */
interface CellsInfoCallback {
    /**
     * It is called outside the registry's lock, so it may add or remove callbacks.
     */
    fun onCellsInfoChanged(cellsInfo: List<*>?)
}
