/*
 * Stores each new audio mode on its AudioStateTrigger and notifies it only when the mode actually
 * changed.
 */
package device.triggers

import android.media.AudioManager

class AudioModeListener(
    private val owner: AudioStateTrigger
) : AudioManager.OnModeChangedListener {
    override fun onModeChanged(mode: Int) {
        if (owner.mode != mode) {
            owner.mode = mode
            owner.onTriggerStateChanged()
        }
    }
}
