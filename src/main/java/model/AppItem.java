package model;

import app.performance.AppPerformance;

/**
 * One app of the bundled performance config as the app list shows it: whether the user chose it,
 * and at which slot (-1 when none).
 */
public class AppItem {
    public AppPerformance performance;
    public boolean installed;
    public boolean selected;
    /**
     * Stays -1 until the user selects the app and it gets a slot.
     */
    public int position = -1;
}
