package app.binding

import app.http.HttpClient
import device.triggers.NetworkStateRepository
import monitoring.ErrorReporter

/** The video test's factory of video resource getters, held by VideoComponents: what the URL resolvers are made with. */
class CardBinding(val networkDetector: NetworkStateRepository? = null) {
    /**
     * Each binding makes its own client and reporter. They are not shared between bindings.
     */
    val httpClient = HttpClient(null)
    val errorReporter = ErrorReporter()
}
