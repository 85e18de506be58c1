package app.core

/** Network changes that the stabiliser settles before telling the matching trigger. */
enum class NetworkEventKind {
    /**
     * Each kind is its own handler token, so a burst of one kind never cancels another kind's
     * pending notice.
     */
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF_STATE_UPDATED,
    NETWORK_CONNECTED_STATE_UPDATED
}
