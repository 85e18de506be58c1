package sensor

/** The connection details store that measurement jobs are created with. */
class ConnectionRepository
