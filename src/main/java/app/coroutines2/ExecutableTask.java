/*
 * Joins LocationPermissionAction and SuspendableTask into one type, adding no members.
 */
package app.coroutines2;

public interface ExecutableTask extends LocationPermissionAction, SuspendableTask {
}
