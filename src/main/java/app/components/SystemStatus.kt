package app.components

/** The measurement jobs' factory of upload providers, held by VideoComponents. */
class SystemStatus
