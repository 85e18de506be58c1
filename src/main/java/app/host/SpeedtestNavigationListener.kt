package app.host

/** Marks a host activity that the speed test page navigates through. */
interface SpeedtestNavigationListener
