package app.config

/**
 * How the SDK handles uncaught exceptions on its own threads: with handlerMode 2 its threads get
 * the SDK's handler (app.core.SdkExceptionHandler); any other mode leaves the default handler.
 */
data class ExceptionSettings(
    val handlerMode: Int = 0
)
