/*
 * Holds BACKGROUND, the scope that ScopeLookup returns when no value matches.
 */
package app.filter;

public abstract class ScopeDefaults {
    public static final Scope defaultScope = Scope.BACKGROUND;
}
