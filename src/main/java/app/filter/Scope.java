/*
 * Three scopes, each carrying a fixed integer value. ScopeLookup maps an integer back to its scope
 * and returns the default scope when no value matches.
 */
package app.filter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Scope {
    BACKGROUND(0),
    FOREGROUND(1),
    ALL(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final ScopeLookup Companion = new ScopeLookup();
    private final int value;

    Scope(int value) { this.value = value; }

    public static EnumEntries<Scope> getEntries() { return $ENTRIES; }

    public final int getValue() { return this.value; }
}
