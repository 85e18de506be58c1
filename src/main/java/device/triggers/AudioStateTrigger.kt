/*
 * Declares the audio call-state trigger with its six call events; on API 31 and later it registers
 * an AudioModeListener that keeps mode current from callbacks run on the given executor.
 */
package device.triggers

import app.core.DeviceSdkInfo
import app.trigger.CommandBase
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason
import android.media.AudioManager
import java.util.concurrent.Executor

public class AudioStateTrigger(
    private val audioManager: AudioManager,
    deviceSdk: DeviceSdkInfo,
    private val executor: Executor
) : CommandBase(0) {

    /**
     * Starts at -2; the first reported mode that differs replaces it and fires
     * onTriggerStateChanged.
     */
    var mode: Int = -2

    public override val trigger: TriggerReason = TriggerReason.AUDIO_STATE_TRIGGER
    public override val triggers: List<TriggerEvent> =
        listOf(
            TriggerEvent.AUDIO_ON_CALL,
            TriggerEvent.AUDIO_NOT_ON_CALL,
            TriggerEvent.AUDIO_ON_TELEPHONY_CALL,
            TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL,
            TriggerEvent.AUDIO_ON_VOIP_CALL,
            TriggerEvent.AUDIO_NOT_ON_VOIP_CALL
        )

    init {
        // addOnModeChangedListener exists only from API 31; on older devices no listener is added
        // and mode stays at -2.
        if (deviceSdk.isAtLeastApi31) {
            audioManager.addOnModeChangedListener(executor, AudioModeListener(this))
        }
    }
}
