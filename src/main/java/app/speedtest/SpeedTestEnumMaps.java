/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number. Ratings map
 * to 1 to 5 and test phases to 1 to 10, and any ordinal not listed stays 0. Each table is sized
 * from values().length, so every ordinal is a valid index. Each entry is set in its own try, so a
 * constant that is missing at run time leaves only its own slot at 0 and does not stop the class
 * from initialising.
 */
package app.speedtest;

import engine.TestPhase;
import app.performance.SpeedRating;

public abstract class SpeedTestEnumMaps {
    /**
     * Indexed by SpeedRating ordinal; for example, ROCKET's slot holds 1 and POOR's holds 5.
     */
    public static final int[] $SwitchMap$rating$SpeedRating = new int[SpeedRating.values().length];
    public static final int[] $SwitchMap$engine$TestPhase;

    static {
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.ROCKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.AWESOME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.VERY_GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.POOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        // Filled in the same way for TestPhase: PING_RUNNING's slot holds 1 and COMPLETED's holds
        // 10.
        $SwitchMap$engine$TestPhase = new int[TestPhase.values().length];
        try {
            $SwitchMap$engine$TestPhase[TestPhase.PING_RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.DOWNLOAD_RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.UPLOAD_RUNNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.NOT_STARTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.DOWNLOAD_PREPARING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.DOWNLOAD_STARTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.UPLOAD_PREPARING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.UPLOAD_STARTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.UPLOAD_FINISHED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$engine$TestPhase[TestPhase.COMPLETED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
