/*
 * Mutable holder for a cell scan: three public status flags and a list of collected items, with no
 * synchronization.
 */
package device.triggers;

import java.util.ArrayList;

public final class CellScanState {
    public boolean scanning;
    public boolean firstScan;
    public boolean scanComplete;
    public final ArrayList items;

    public CellScanState() {
        this.items = new ArrayList();
    }
}
