/*
 * Exposes the default scope, BACKGROUND, under a second name.
 */
package app.filter;

public abstract class ScopeAlias {
    public static final Scope fallbackScope = ScopeDefaults.defaultScope;
}
