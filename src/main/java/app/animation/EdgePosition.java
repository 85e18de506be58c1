/*
 * Names four edges, each carrying a fixed integer code returned by getValue.
 */
package app.animation;

public enum EdgePosition {
    TOP(0),
    BOTTOM(1),
    RIGHT(2),
    LEFT(3);

    private int value;

    EdgePosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
