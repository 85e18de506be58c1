package serverresponse

import android.os.Bundle
import app.evrovia.ServerResponseTestConfig
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.ThreadFactory

/**
 * Runs the receiving side of a server-response test on its socket: the packet sender writes the
 * send times into [sendState], the receiver thread notes when each packet's echo comes back.
 * When every echo is in, the timeout has passed or the runner is released, the receiver puts
 * the reply times ("srtest_2"), reply counts ("srtest_3") and its status ("srtest_5") into
 * [resultBundle], sets [finished] and wakes the waiting test.
 */
class ServerTestRunner {
    @Volatile
    var socket: DatagramSocket? = null
    @Volatile
    var finished = false
    @Volatile
    var sendState: LongArray = LongArray(1)
    @Volatile
    var resultBundle: Bundle = Bundle()
    @Volatile
    private var released = false

    fun startReceiver(packetCount: Int, timeoutMs: Long, packetSize: Int, threadFactory: ThreadFactory) {
        // With no socket no receiver starts, and finished stays false.
        val receiveSocket = socket ?: return
        released = false
        // The receiver's deadline is taken before the test takes its own, so the receiver's
        // result is in when the test's deadline comes.
        val deadline = System.nanoTime() + timeoutMs * 1_000_000L
        val thread = threadFactory.newThread { receive(receiveSocket, packetCount, deadline, packetSize) }
        thread.start()
    }

    private fun receive(receiveSocket: DatagramSocket, packetCount: Int, deadline: Long, packetSize: Int) {
        val responseTimes = LongArray(packetCount)
        val responseCounts = IntArray(packetCount)
        var received = 0
        // TIMEOUT stays unless every echo arrives or a failure ends the loop.
        var status = ServerResponseStatus.TIMEOUT.value
        val buffer = ByteArray(packetSize.coerceAtLeast(4))
        // The test's own receive timeout (0: none) caps each wait.
        val maxWaitMs = receiveSocket.soTimeout.toLong().takeIf { it > 0 } ?: Long.MAX_VALUE
        while (!released && received < packetCount && System.nanoTime() < deadline) {
            try {
                // A receive waits no longer than the time left.
                val leftMs = (deadline - System.nanoTime()) / 1_000_000L
                // Stops before setting soTimeout to 0, which would mean waiting forever.
                if (leftMs < 1) break
                receiveSocket.soTimeout = minOf(leftMs, maxWaitMs).toInt()
                val datagram = DatagramPacket(buffer, buffer.size)
                receiveSocket.receive(datagram)
                val now = System.nanoTime()
                if (datagram.length < 4) continue
                // Reads the big-endian sequence number PacketSender wrote; short or out-of-range
                // datagrams are ignored.
                val sequence = ByteBuffer.wrap(datagram.data, 0, 4).int
                if (sequence < 0 || sequence >= packetCount) continue
                // Only the first echo of a sequence sets its time and counts as received;
                // duplicates only raise its count.
                if (responseCounts[sequence] == 0) {
                    responseTimes[sequence] = now
                    received++
                }
                responseCounts[sequence]++
            } catch (e: SocketTimeoutException) {
                // Checks the deadline and the release flag again.
            } catch (e: Exception) {
                // After release, a receive failing because the socket closed is not reported as an
                // error.
                if (!released) status = ServerResponseStatus.ERROR.value
                break
            }
        }
        if (received == packetCount) status = ServerResponseStatus.COMPLETED.value
        val bundle = Bundle()
        bundle.putLongArray("srtest_2", responseTimes)
        bundle.putIntArray("srtest_3", responseCounts)
        bundle.putInt("srtest_5", status)
        // finished is set and waiters woken under this monitor, so a test that checks finished
        // while holding it cannot miss the wakeup.
        synchronized(this) {
            resultBundle = bundle
            finished = true
            (this as Object).notifyAll()
        }
    }

    /** Stops the receiver; it ends at its next timeout or when the socket closes. */
    fun release() {
        released = true
    }

    companion object {
        /**
         * Fills the record's statistics: latency per echoed packet (reply time less send time),
         * jitter between consecutive echoed packets, packets sent, lost (sent with no echo) and
         * discarded (duplicate echoes), the last two also as percentages of the packets sent.
         */
        @JvmStatic
        fun calculateStatistics(
            config: ServerResponseTestConfig,
            responseTimes: LongArray,
            sendTimes: LongArray,
            responseCounts: IntArray?,
            record: ResultRecord
        ) {
            val latencies = ArrayList<Double>()
            var sent = 0
            var discarded = 0
            for (i in sendTimes.indices) {
                // A send time of 0 means the packet was never sent, so it counts nowhere.
                if (sendTimes[i] == 0L) continue
                sent++
                if (i < responseTimes.size && responseTimes[i] != 0L) {
                    // Nanoseconds to milliseconds, e.g. 25_000_000 ns gives 25.0.
                    latencies.add((responseTimes[i] - sendTimes[i]) / 1_000_000.0)
                }
                val count = responseCounts?.getOrNull(i) ?: 0
                // Every echo after the first is discarded, e.g. a count of 3 adds 2.
                if (count > 1) discarded += count - 1
            }
            val jitters = ArrayList<Double>()
            // Jitter compares neighbouring echoed packets, skipping lost ones: latencies 20, 30,
            // 25 give jitters 10 and 5, average 7.5.
            for (i in 1 until latencies.size) {
                jitters.add(Math.abs(latencies[i] - latencies[i - 1]))
            }
            record.packetsSent = sent
            record.minLatency = latencies.minOrNull() ?: 0.0
            record.maxLatency = latencies.maxOrNull() ?: 0.0
            record.avgLatency = if (latencies.isEmpty()) 0.0 else latencies.average()
            record.minJitter = jitters.minOrNull() ?: 0.0
            record.maxJitter = jitters.maxOrNull() ?: 0.0
            record.avgJitter = if (jitters.isEmpty()) 0.0 else jitters.average()
            // Sent packets with no echo time are lost, e.g. 10 sent and 8 echoed give 2 lost, 20.0
            // percent.
            record.packetsLost = sent - latencies.size
            record.packetsLostPercent = if (sent == 0) 0.0 else record.packetsLost * 100.0 / sent
            record.packetsDiscarded = discarded
            record.packetsDiscardPercent = if (sent == 0) 0.0 else discarded * 100.0 / sent
        }
    }
}
