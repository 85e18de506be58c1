/*
 * Enumerates a connection's three states: unknown, connected or disconnected.
 */
package app.ui.handlers;

public enum ConnectionState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
