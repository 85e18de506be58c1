package app.host

/** Marks a host activity that the speed test's results list navigates through. */
interface ResultsNavigationListener
