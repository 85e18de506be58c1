package app.udp

import java.nio.channels.DatagramChannel
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import reporting.CrashReporter

/**
 * The receiving side of the SDK's UDP test: app.speedtest.MultiTaskRunnable mode 1 reads the
 * datagrams from the connected channel until the job stops or its timeout (app.runnables.JobRunnable
 * kind 28) ends it, and hands each packet to the listener.
 */
class UdpJob(
    val channel: DatagramChannel,
    val config: Config,
    val listener: Listener,
    val reporter: CrashReporter?,
    val timeoutMillis: Long
) {
    /** The expected traffic: packets per second, seconds, and bytes per packet. */
    data class Config(val sendRate: Int, val duration: Int, val packetSize: Int)

    interface Listener {
        fun onStart()
        fun onPacket(packet: UdpPacket)
        fun onError(e: Exception)
        fun onFinish(packets: List<UdpPacket>)
    }

    /** True until the receive loop starts, so the job is started once. */
    var pending = AtomicBoolean(true)
    /**
     * One thread, so tasks scheduled on it run one at a time and in order.
     */
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    var receivedPackets = ArrayList<UdpPacket>()
    private val stopped = AtomicBoolean(false)

    /**
     * This turns false after stop or finish, or when the channel is closed by any other means.
     */
    fun isRunning(): Boolean = !stopped.get() && channel.isOpen

    fun process(packet: UdpPacket) {
        receivedPackets.add(packet)
    }

    /** Ends the receive loop: a blocked read returns once the channel is closed. */
    fun stop() {
        // The flag is set before the channel closes. A loop woken by the close then already sees
        // isRunning as false.
        stopped.set(true)
        close()
    }

    fun close() {
        channel.close()
    }

    /**
     * Unlike stop, this leaves the channel open. It only marks the job stopped and reports the
     * packets received so far.
     */
    fun finish() {
        stopped.set(true)
        listener.onFinish(receivedPackets)
    }
}
