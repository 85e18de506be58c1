/*
 * Bundles an ICMP test configuration with a handler thread factory, both fixed at construction,
 * and two BundleData callbacks that start null and can be set later by any holder.
 */
package app.icmp

import app.evrovia.IcmpTestConfig
import app.core.HandlerThreadFactory
import measurement.BundleData

/**
 * Holds the components required to run an Icmp test.
 */
class IcmpTestComponents {
    val icmpTestConfig : IcmpTestConfig
    val handlerThreadFactory: HandlerThreadFactory

    var testCallbackPrimary: BundleData? = null
    var testCallbackSecondary: BundleData? = null


    constructor(
        icmpTestConfig: IcmpTestConfig,
        handlerThreadFactory: HandlerThreadFactory
    ) {
        this.icmpTestConfig = icmpTestConfig
        this.handlerThreadFactory = handlerThreadFactory
    }
}
