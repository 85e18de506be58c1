package urlcheck

import permission.CoarsePermissionState

/** Records the video URL's host and address on the player; [kind] is the caller's callback number. */
class UrlCheckCallback(private val player: CoarsePermissionState, val kind: Int) {
    /**
     * Either value may be null, and a null overwrites the earlier value.
     */
    fun onChecked(host: String?, ipAddress: String?) {
        player.host = host
        player.ipAddress = ipAddress
    }
}
