/*
 * Tracks a device's connection type and network type and derives an integer state code from how
 * they changed; in a second mode it builds string ids from a prefix and a running counter. The
 * fields prefix and id hold different kinds of object depending on the constructor. After the
 * first constructor they hold a NetworkStateRepository and a telephony object, which
 * computeCurrentState reads. After the other constructors they hold strings, which generateNewId
 * uses. ensureIdGenerated keeps throwing until generateNewId has run once.
 */
package network.state

import telephony.CellInfoMonitor
import device.triggers.NetworkStateRepository
import network.NetworkGeneration
import network.NetworkGenerationMapper
import telephony.TelephonyFactory

class NetworkTypeTracker {
    // The network state repository, or the prefix of generated ids
    val prefix: Any

    var currentNetworkConnectionType = -1
    var currentNetworkType = -1
    var currentState = 0

    // The telephony, or the last generated id
    var id: Any

    /**
     * Reads the starting connection and network types, and then computeCurrentState reads them
     * again; if nothing changed in between, it returns the cached state of 0.
     */
    constructor(networkStateRepository: NetworkStateRepository, telephonyFactory: TelephonyFactory) {
        prefix = networkStateRepository
        val telephony = telephonyFactory.create()
        id = telephony
        currentNetworkConnectionType = networkStateRepository.connectionType()
        currentNetworkType = telephony.networkType()
        computeCurrentState()
    }

    constructor(
        currentNetworkConnectionType: Int,
        currentNetworkType: Int
    ) : this(Int.MIN_VALUE, currentNetworkConnectionType, currentNetworkType)

    constructor(
        subscriberId: Int,
        currentNetworkConnectionType: Int,
        currentNetworkType: Int
    ) {
        // Int.MIN_VALUE marks that there is no subscriber: subscriber 7 gives the prefix "7/", and
        // the marker gives "".
        prefix = if (subscriberId != Int.MIN_VALUE) "$subscriberId/" else ""
        this.currentNetworkConnectionType = currentNetworkConnectionType
        this.currentNetworkType = currentNetworkType
        // Int.MIN_VALUE marks that no id has been generated yet; both generateNewId and
        // ensureIdGenerated test for it.
        currentState = Int.MIN_VALUE
        id = ""
    }

    fun generateNewId() {
        // The first call seeds the counter with the connection type, and later calls add the
        // network type: with types 2 and 3 and prefix "7/", the ids run "7/2", "7/5", "7/8".
        if (currentState == Int.MIN_VALUE)
            currentState = currentNetworkConnectionType
        else
            currentState += currentNetworkType
        id = "${prefix as String}$currentState"
    }

    fun ensureIdGenerated() {
        if (currentState == Int.MIN_VALUE) {
            throw IllegalStateException("generateNewId() must be called before retrieving ids.")
        }
    }

    fun computeCurrentState(): Int {
        val newConnectionState = (prefix as NetworkStateRepository).connectionType()
        val newNetworkType = (id as CellInfoMonitor).networkType()
        val oldNetworkType = currentNetworkType
        val oldConnectionType = currentNetworkConnectionType

        if (newConnectionState == oldConnectionType && oldNetworkType == newNetworkType) {
            // No change since last time. Return cached state.
            return currentState
        }

        // Determine new state based on transition
        val newState = when {
            // A change of connection type takes priority over any change of network type: a new
            // type of 1 gives 9 and any other type gives 13, whatever the generations are.
            newConnectionState != oldConnectionType -> when (newConnectionState) {
                1 -> 9
                else -> 13
            }
            else -> {
                val oldGen = NetworkGenerationMapper.getGenerationSimple(oldNetworkType)
                val newGen = NetworkGenerationMapper.getGenerationSimple(newNetworkType)
                // Otherwise the code depends on the old and new generations: TWO_G to FOUR_G gives
                // 7, THREE_G to TWO_G goes through mapGenerationToCode and gives 10, and an old
                // generation outside these cases gives 8.
                when (oldGen) {
                    NetworkGeneration.TWO_G -> when (newGen) {
                        NetworkGeneration.TWO_G -> 2
                        NetworkGeneration.THREE_G, NetworkGeneration.THREE_POINT5_G -> 5
                        NetworkGeneration.FOUR_G -> 7
                        else -> 8
                    }
                    NetworkGeneration.THREE_G, NetworkGeneration.THREE_POINT5_G -> mapGenerationToCode(newGen)
                    NetworkGeneration.FOUR_G -> when (newGen) {
                        NetworkGeneration.TWO_G -> 12
                        NetworkGeneration.THREE_G, NetworkGeneration.THREE_POINT5_G -> 11
                        // FOUR_G to FOUR_G keeps the previous state code unchanged.
                        NetworkGeneration.FOUR_G -> currentState
                        else -> 8
                    }
                    else -> 8
                }
            }
        }

        // The new readings become the baseline for the next comparison.
        currentNetworkConnectionType = newConnectionState
        currentNetworkType = newNetworkType
        currentState = newState
        return currentState
    }

    companion object {
        /**
         * Gives the code for a move away from THREE_G or THREE_POINT5_G, keyed only by the new
         * generation.
         */
        fun mapGenerationToCode(gen: NetworkGeneration): Int = when (gen) {
            NetworkGeneration.TWO_G -> 10
            NetworkGeneration.THREE_G, NetworkGeneration.THREE_POINT5_G -> 3
            NetworkGeneration.FOUR_G -> 6
            else -> 8
        }
    }
}
