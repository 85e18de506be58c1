package reporting

/** The SDK's event logger that a process-state monitor is handed; nothing in this code logs through it yet. */
class EventLogger
