package serverresponse

import callbacks.RunnerCallback
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * Sends the run's UDP packets to the server's echo port, one every packetIntervalMs. Each packet
 * is packetSize bytes and starts with its sequence number; its send time (System.nanoTime) is
 * handed to the callback, and a failed send stops the run through the callback.
 */
class PacketSender(
    private val socket: DatagramSocket?,
    private val address: InetAddress,
    private val packetCount: Int,
    private val packetSize: Int,
    private val packetIntervalMs: Int,
    private val callback: RunnerCallback,
    threadFactory: ThreadFactory
) {
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(threadFactory)
    private val sendTimes = LongArray(packetCount)
    private var next = 0

    /**
     * The callback gets sendTimes before the first send, so it sees each send time as it is
     * written; an unsent packet stays 0.
     */
    fun start(): Future<*> {
        callback.onStart(sendTimes)
        // Throwing from the task stops later runs and ends the returned Future with that
        // exception. The period is at least 1 because a period of 0 is rejected.
        return executor.scheduleAtFixedRate({ sendNext() }, 0L, packetIntervalMs.coerceAtLeast(1).toLong(), TimeUnit.MILLISECONDS)
    }

    private fun sendNext() {
        // Once packetCount packets are out, the next tick ends the schedule.
        if (next >= packetCount) {
            throw CancellationSignal()
        }
        try {
            // The sequence number is written big-endian into the first 4 bytes. A packetSize under
            // 4 still yields a 4-byte packet, e.g. 2 gives 4.
            val payload = ByteBuffer.allocate(packetSize.coerceAtLeast(4)).putInt(next).array()
            val datagram = DatagramPacket(payload, payload.size, address, serverPort)
            // The time is taken just before the send, so the send call itself counts toward
            // latency.
            sendTimes[next] = System.nanoTime()
            socket!!.send(datagram)
            next++
        } catch (e: Exception) {
            // A null socket fails at socket!! and reports -1; any other send failure reports -2.
            callback.onSendFailed(if (socket == null) -1L else -2L)
            throw CancellationSignal()
        }
    }

    /** Thrown to end the fixed-rate schedule once every packet is out or a send failed. */
    private class CancellationSignal : RuntimeException()

    companion object {
        /**
         * The server's UDP echo port (7); the system property serverresponse.udp.port points it
         * elsewhere, e.g. at a local server.
         */
        @JvmField
        var serverPort: Int = Integer.getInteger("serverresponse.udp.port", 7)
    }
}
