/*
 * Speed grades with integer codes from AWESOME 0 to ROCKET 4; getValue returns the code.
 */
package app.performance;

public enum SpeedRating {
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3),
    ROCKET(4);

    private int mValue;

    SpeedRating(int n) {
        mValue = n;
    }

    public int getValue(){
        return mValue;
    }
}
