/*
 * Immutable value of a Wi-Fi state reading: a time plus state and detailed state strings, compared
 * field by field.
 */
package device.triggers

public class DetailedWifiState(public val time: Long, public val state: String, public val detailedState: String) {

    override fun toString(): String {
        val tVersion = time.toString()
        return "DetailedWifiState(time=$tVersion, state=$state, detailedState=$detailedState)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailedWifiState) return false

        if (time != other.time) return false
        if (state != other.state) return false
        if (detailedState != other.detailedState) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, with multiplier 31, so equal
        // objects hash equally.
        var result = time.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + detailedState.hashCode()
        return result
    }
}
