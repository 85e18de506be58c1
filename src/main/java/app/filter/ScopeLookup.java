package app.filter;

public final class ScopeLookup {
    /** Returns the scope with the given value, or the default scope when none matches. */
    public static Scope fromValue(int value) {
        Scope[] values = Scope.values();
        int length = values.length;
        int index = 0;
        while (true) {
            Scope type = null;
            // Entries are checked in declaration order, so if two scopes ever share a value the
            // first one declared wins.
            if (index < length) {
                Scope entry = values[index];
                if (entry.getValue() == value) {
                    type = entry;
                }
                if (type == null) {
                    index++;
                } else {
                    return type;
                }
            } else {
                // Any value that matches no scope, such as a negative one, ends up here and never
                // raises an error.
                return ScopeDefaults.defaultScope;
            }
        }
    }
}
