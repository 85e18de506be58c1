/*
 * A CommandBase whose trigger reason and event list are chosen once, in the constructor, from an
 * int kind. getTrigger and getTriggers then return them unchanged.
 */
package device.triggers;

import app.trigger.CommandBase;

import app.trigger.type.TriggerEvent;
import app.trigger.type.TriggerReason;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DeviceTrigger extends CommandBase {
    public final int kind;
    public final TriggerReason trigger;
    public final List triggerTypes;

    // kind 1 is shutdown, 2 is wifi scan, any other value is boot
    public DeviceTrigger(int kind) {
        // Every kind passes 0 to the base constructor.
        super(0);
        this.kind = kind;
        // Each branch sets both final fields before returning, so the reason and the event list
        // always match. For example, kind 2 gives WIFI_SCAN_TRIGGER with the list [WIFI_SCAN], and
        // an unknown kind such as 7 falls through to the boot pair.
        switch (kind) {
            case 1:
                this.trigger = TriggerReason.DEVICE_SHUTDOWN_TRIGGER;
                this.triggerTypes = CollectionsKt.listOf(TriggerEvent.DEVICE_SHUTDOWN);
                return;
            case 2:
                this.trigger = TriggerReason.WIFI_SCAN_TRIGGER;
                this.triggerTypes = CollectionsKt.listOf(TriggerEvent.WIFI_SCAN);
                return;
            default:
                this.trigger = TriggerReason.DEVICE_BOOT_TRIGGER;
                this.triggerTypes = CollectionsKt.listOf(TriggerEvent.DEVICE_BOOT);
                return;
        }
    }

    @Override
    public TriggerReason getTrigger() {
        return this.trigger;
    }

    @Override
    public List getTriggers() {
        return this.triggerTypes;
    }
}
