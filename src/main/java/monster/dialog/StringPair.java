/*
 * Holds a mutable title and message pair with no behavior.
 */
package monster.dialog;

public final class StringPair {
    public String title;
    public String message;
}
