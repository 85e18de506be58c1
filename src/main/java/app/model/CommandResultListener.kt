package app.model

/** A listener that a client of the SDK registered to receive a command's result. */
interface CommandResultListener
