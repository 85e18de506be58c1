package util.flow;

/**
 * Stand-in for kotlinx.coroutines' internal AbstractSharedFlowSlot (no public counterpart): the
 * type of the collector slots that FrameStore keeps.
 */
public abstract class Slot {
}
