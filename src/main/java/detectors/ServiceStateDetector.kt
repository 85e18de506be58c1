package detectors

/** The cellular service-state watcher that measurement jobs are created with. */
class ServiceStateDetector
