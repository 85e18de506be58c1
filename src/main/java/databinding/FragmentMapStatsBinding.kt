package databinding

/** The views of the map-and-stats layout that MapStatsFragment keeps. */
class FragmentMapStatsBinding {
    /**
     * Every field is untyped and null until assigned, so users must cast each one to its view type
     * and null-check it.
     */
    var root: Any? = null
    var fab: Any? = null
    var cardLayout: Any? = null
    var bottomCard: Any? = null
    var topStats: Any? = null
    var container: Any? = null
    var filterSearchAll: Any? = null
    var filterSearchBest: Any? = null
    var filterSearchWorst: Any? = null
}
