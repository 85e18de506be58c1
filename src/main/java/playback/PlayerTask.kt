package playback

import permission.CoarsePermissionState

/** One step of the player, run on the player's thread. */
class PlayerTask(private val player: CoarsePermissionState, private val kind: Int) : Runnable {
    /**
     * kind picks the step, and runTask receives it unchanged on every run.
     */
    override fun run() = player.runTask(kind)
}
