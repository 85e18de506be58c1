package model

/** Whether the screen is on and locked. */
class ScreenInfo(
    @JvmField val a: Boolean?, // SCREEN_ON
    @JvmField val b: Boolean?, // SCREEN_LOCKED
)
