package servertest

import app.core.TrafficStatTagger
import app.evrovia.ServerResponseTestConfig
import device.triggers.LocationRepository
import measurement.ThroughputServerResponseTest
import java.util.concurrent.ThreadFactory

/** The parts one server-response run is set up with, and the job that hears its result. */
class SystemStatus {
    /**
     * Every part starts null; whoever reads these has to cope with one not set.
     */
    var config: ServerResponseTestConfig? = null
    var locationRepository: LocationRepository? = null
    var trafficStatTagger: TrafficStatTagger? = null
    var threadFactory: ThreadFactory? = null
    var resultListener: ThroughputServerResponseTest? = null
    var errorListener: ThroughputServerResponseTest? = null
}
