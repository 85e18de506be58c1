package datausage

/** Direction of counted traffic: sent (TX) or received (RX). */
enum class DataDirection { TX, RX }
