package app.udp

import java.nio.ByteBuffer

/**
 * One datagram of the UDP test as received: its sequence number (the first four bytes, big-endian)
 * and size, and the receive time in microseconds from the job's start, set by the receive loop.
 */
class UdpPacket(buffer: ByteBuffer) {
    /**
     * This is an absolute read, so it ignores the position. The buffer needs at least four bytes.
     */
    val sequence: Int = buffer.getInt(0)
    /**
     * The buffer must be passed before any flip. After a 1200-byte receive, the position is 1200.
     */
    val size: Int = buffer.position()
    var receiveTimeMicros: Long = 0L

    override fun toString(): String = "UdpPacket(sequence=$sequence, size=$size, receiveTimeMicros=$receiveTimeMicros)"
}
