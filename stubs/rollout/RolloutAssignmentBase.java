package rollout;

/**
 * Stand-in for Firebase's abstract RolloutAssignment value type (the remote-config interop
 * artifact is not served here, and its abstract getters are not what the copy implements):
 * the base type that rollout.RolloutAssignment extends and compares against.
 */
public abstract class RolloutAssignmentBase {
}
