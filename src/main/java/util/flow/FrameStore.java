/*
 * Base class holding a Slot array with separate write and read positions.
 */
package util.flow;

public abstract class FrameStore {
    public Slot[] frames;
    public int writeIndex;
    public int readIndex;
}
