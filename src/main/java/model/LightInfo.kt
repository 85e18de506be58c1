package model

/** The ambient light sensor's last reading. */
class LightInfo(
    @JvmField val a: Int?, // LIGHT_ACC
    @JvmField val b: Float?, // LIGHT
)
