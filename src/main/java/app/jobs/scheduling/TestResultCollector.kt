package app.jobs.scheduling

/** Collects a test client's job results; the speed test's tracker holds none yet. */
class TestResultCollector
