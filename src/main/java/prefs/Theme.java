package prefs;

/**
 * The colour themes a user can pick, stored as their value under "pref_selected_theme".
 */
public enum Theme {
    NORMAL(0),
    COLOR_BLIND_RED(1);

    private final int value;

    Theme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown stored value gives the normal theme. */
    public static Theme getSelectedThemeFromValue(int value) {
        for (Theme theme : values()) {
            if (theme.value == value) {
                return theme;
            }
        }
        // Any unmatched value, a corrupt one included, falls back to NORMAL instead of throwing.
        return NORMAL;
    }
}
