/*
 * Carries one ICMP test outcome as an immutable data class: settings, status, server, latency,
 * packet loss and traceroute figures. Every field is nullable except the Int status.
 */
package app.icmp

import app.task2.TestStatus

/**
 * A data class that represents the result of the Icmp test
 */
data class IcmpTestResult(

    // testConfig
    val testCount : Int?,
    val testSize : Int?,
    val testInterval : Int?,
    val testArguments : String?,

    // testStatus
    val testStatus : Int,

    // testServer
    val testServer : String?,

    // latency
    val latencyMax : Double?,
    val latencyMin : Double?,
    val latencyAverage : Double?,
    val packetSent : Int?,

    // packet loss
    val packetLost : Int?,
    val packetLostPercentage : Double?,
    val bytesSent : Int?,

    // traceroute
    val tracerouteStatus : Int?,
    val tracerouteNodeInfo : String?,
    val tracerouteTtl : Int?,
    val tracerouteConfigPacketDelay : Int?,
    val tracerouteConfigPacketCount : Int?,
    val tracerouteConfigMaxHopCount : Int?,
    val tracerouteConfigMaxNodeTimeout : Int?,
    val tracerouteConfigIpMaskCount : Int?,

    ) {

    /**
     * Sets every nullable field to null and testStatus to the value of TestStatus.NOT_PERFORMED,
     * so a result can be produced for a test that never ran. Being a data class, two such results
     * compare equal.
     */
    constructor() : this(
        testCount = null,
        testSize = null,
        testInterval = null,
        testArguments = null,
        testStatus = TestStatus.NOT_PERFORMED.value,
        testServer = null,
        latencyMax = null,
        latencyMin = null,
        latencyAverage = null,
        packetSent = null,
        packetLost = null,
        packetLostPercentage = null,
        bytesSent = null,
        tracerouteStatus = null,
        tracerouteNodeInfo = null,
        tracerouteTtl = null,
        tracerouteConfigPacketDelay = null,
        tracerouteConfigPacketCount = null,
        tracerouteConfigMaxHopCount = null,
        tracerouteConfigMaxNodeTimeout = null,
        tracerouteConfigIpMaskCount = null
    )
}
