package callbacks

/** Told when a page's list of items is replaced; [kind] says which list. */
interface ListUpdateListener {
    /**
     * Either list may be null. Implementations handle that as well as empty lists.
     */
    fun onListUpdated(i1: Int, list: MutableList<*>?)

    fun onArrayListUpdated(i1: Int, arrayList: ArrayList<*>?)
}
