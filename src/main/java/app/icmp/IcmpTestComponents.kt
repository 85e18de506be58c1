package app.icmp

import app.evrovia.IcmpTestConfig
import com.google.android.gms.internal.measurement.O1_2
import measurement.BundleData

/**
 * Holds the components required to run an Icmp test.
 */
class IcmpTestComponents {
    val icmpTestConfig : IcmpTestConfig
    val handlerThreadFactory: O1_2

    /**
     * Both callbacks start null and may be assigned after construction, unlike the config and
     * factory, which are fixed.
     */
    var testCallbackPrimary: BundleData? = null
    var testCallbackSecondary: BundleData? = null


    constructor(
        icmpTestConfig: IcmpTestConfig,
        handlerThreadFactory: O1_2
    ) {
        this.icmpTestConfig = icmpTestConfig
        this.handlerThreadFactory = handlerThreadFactory
    }
}
