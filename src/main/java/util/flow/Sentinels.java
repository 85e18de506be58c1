/*
 * Holds one shared ExceptionType constant, NULL_MARKER, created at class load.
 */
package util.flow;

import symbols.ExceptionType;

public abstract class Sentinels {
    public static final ExceptionType NULL_MARKER = new ExceptionType("NULL", 2, false);

}
