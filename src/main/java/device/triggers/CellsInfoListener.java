/*
 * Forwards every cell-info change callback to its MultiKindTrigger by calling
 * onTriggerStateChanged; the changed list itself is not passed on.
 */
package device.triggers;

import java.util.List;

import telephony.CellsInfoCallback;

public final class CellsInfoListener implements CellsInfoCallback {
    public final MultiKindTrigger monitor;

    public CellsInfoListener(MultiKindTrigger monitorOfTriggers) {
        super();
        this.monitor = monitorOfTriggers;
    }

    @Override
    public void onCellsInfoChanged(List list) {
        new StringBuilder("onCellsInfoChanged() called with: cellsInfo = ").append(list);
        this.monitor.onTriggerStateChanged();
    }
}
