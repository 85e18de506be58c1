/*
 * Three connection kinds, with a Kotlin EnumEntries list built once from values() and shared by
 * getEntries.
 */
package app.stats;

public enum ConnectionType {
    WIFI,
    MOBILE,
    NONE;

    private static final kotlin.enums.EnumEntries<app.stats.ConnectionType> $ENTRIES =
        kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<app.stats.ConnectionType> getEntries() {
        return $ENTRIES;
    }
}
