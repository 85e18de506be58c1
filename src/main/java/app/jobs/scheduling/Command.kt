package app.jobs.scheduling

/**
 * One action asked of the SDK, run on the SDK's command thread.
 */
interface Command : Runnable
