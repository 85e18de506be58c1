/*
 * Serves several roles chosen by constructor, all sharing next and bits. Kinds 2 and 3 forward
 * reader and output calls to the h_2 or m_2 in next, shifting positions by the offset in bits;
 * kind 1 runs as a task that stops the scheduled task whose id is in bits; kind 5 words chain
 * through next into a growable bit vector. Methods cast next to the type they need, so calling one
 * on the wrong kind throws ClassCastException.
 */
package media.bitset

import android.os.SystemClock
import app.config.ScheduledTask
import app.core.SdkServiceLocator
import sensor.ScheduledTaskRepository
import app.task.TaskRunnable
import e1.h_2
import e1.l_2
import e1.m_2

public class BitVector : TaskRunnable, l_2, m_2 {
    /**
     * Read only by toString, where kind 5 prints the bit words.
     */
    val kind: Int
    var next: Any? = null
    var bits: Long = 0

    constructor(source: f2.a_2) {
        kind = 6
        b2.A_2.j(source)
        this.next = source
    }

    constructor(serviceLocator: SdkServiceLocator, taskId: Long) {
        kind = 1
        this.next = serviceLocator
        this.bits = taskId
    }

    constructor(input: h_2, offset: Long) {
        kind = 2
        this.next = input
        S1.a_2.f(input.t >= offset)
        this.bits = offset
    }

    constructor(offset: Long, output: m_2) {
        kind = 3
        this.bits = offset
        this.next = output
    }

    constructor(source: r1.c_2, offset: Long) {
        kind = 4
        this.next = source
        this.bits = offset
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> bits = 0L
        }
    }

    override fun a(offset: Int, length: Int, buffer: ByteArray?) {
        (this.next as h_2).l(buffer, offset, length, false)
    }

    override fun h(offset: Int, length: Int, buffer: ByteArray?) {
        (this.next as h_2).d(buffer, offset, length, false)
    }

    override fun o(
        buffer: ByteArray?,
        offset: Int,
        length: Int,
    ): Int = (this.next as h_2).o(buffer, offset, length)

    override fun m(): Long = (this.next as h_2).m() - this.bits

    override fun e(): Long = (this.next as h_2).s - this.bits

    /**
     * These position getters subtract the offset in bits: with the reader at 1000 and an offset of
     * 200, this returns 800.
     */
    override fun getPosition(): Long = (this.next as h_2).t - this.bits

    override fun i() {
        (this.next as h_2).v = 0
    }

    override fun n(length: Int) {
        (this.next as h_2).c(length, false)
    }

    override fun N(
        id: Int,
        type: Int,
    ): e1.w_2? = (this.next as m_2).N(id, type)

    override fun c() {
        (this.next as m_2).c()
    }

    /**
     * The read starts at the given offset of buffer.
     */
    override fun d(
        buffer: ByteArray?,
        offset: Int,
        length: Int,
        allowEndOfInput: Boolean,
    ): Boolean = (this.next as h_2).d(buffer, offset, length, allowEndOfInput)

    override fun I(seekMap: e1.t_2?) {
        val wrappedSeekMap = j1.c_2(this, seekMap)
        (this.next as m_2).I(wrappedSeekMap)
    }

    override fun j(length: Int) {
        (this.next as h_2).j(length)
    }

    override fun l(
        buffer: ByteArray?,
        offset: Int,
        length: Int,
        allowEndOfInput: Boolean,
    ): Boolean = (this.next as h_2).l(buffer, offset, length, allowEndOfInput)

    // Stops the scheduled task whose id is held in bits
    override fun run() {
        // Looks up the task by id among all stored tasks; with no match the run does nothing.
        val repository = SdkServiceLocator.instance.scheduledTaskRepository() as ScheduledTaskRepository
        val task = repository.taskStore.getAll().firstOrNull { (it as ScheduledTask).id == bits } as ScheduledTask?
        if (task != null) {
            val scheduler = (this.next as SdkServiceLocator).taskScheduler()
            task.taskName()
            // The task is marked stopped, then cancelled on the scheduler's executor, then loses
            // its listener.
            task.setStopped(true)
            task.taskName()
            scheduler.taskExecutor.cancel(task)
            task.listener = null
        }
    }

    // Increments the size by 1 and inserts value at position index. All values
    // to the right (higher numbered positions) are shifted up by one.
    fun insertBit(index: Int, value: Boolean) {
        // Positions from 64 up live in the next word at index - 64, which is created if missing.
        if (index >= 64) {
            allocateNext()
            (next as BitVector).insertBit(index - 64, value)
        } else {
            val vector = bits
            // The top bit is saved first because the shift below pushes it out of this word.
            val currentTopBit = (vector shr 63) != 0L
            val maskHigh = -1L shl index
            val maskLow = maskHigh.inv()
            // Bits below index stay and bits from index up move up one. For bits 1011 and index 1:
            // low part 1, high part 1010 shifted to 10100, giving 10101; false then clears bit 1
            // (10101), true sets it (10111).
            bits = maskLow and vector or (maskHigh and vector shl 1)

            if (value) {
                setBit(index)
            } else {
                clearBit(index)
            }

            // The bit pushed out becomes bit 0 of the next word; with a chain present this runs
            // even for a 0, so the whole chain shifts.
            if (currentTopBit || next != null) {
                allocateNext()
                (next as BitVector).insertBit(0, currentTopBit)
            }
        }
    }

    fun setBit(index: Int) {
        if (index >= 64) {
            allocateNext()
            (next as BitVector).setBit(index - 64)
        } else {
            bits = bits or (1L shl index)
        }
    }

    // No allocation for next: positions beyond it are already unset.
    fun clearBit(index: Int) {
        if (index >= 64) {
            if (next != null) {
                (next as BitVector).clearBit(index - 64)
            }
        } else {
            bits = bits and (1L shl index).inv()
        }
    }

    // Returns true iff the given position's value is set.
    fun getBit(index: Int): Boolean {
        // A read past this word creates an empty next word, so it returns false but grows the
        // chain.
        if (index >= 64) {
            allocateNext()
            return (next as BitVector).getBit(index - 64)
        }
        return (bits and (1L shl index)) != 0L
    }

    // Removes the bit at index, shifting higher positions down by one.
    fun removeBit(index: Int): Boolean {
        if (index >= 64) {
            allocateNext()
            return (next as BitVector).removeBit(index - 64)
        }
        val mask = 1L shl index
        val vector = bits
        val wasSet = (vector and mask) != 0L
        val cleared = vector and mask.inv()
        bits = cleared
        val lowMask = mask - 1L
        // Lower bits stay and higher ones shift down one; the removed bit was cleared, so the
        // rotation only brings a 0 into bit 63. For 10110 and index 2: low 10, high 10000 becomes
        // 1000, giving 1010.
        bits = (cleared and lowMask) or java.lang.Long.rotateRight(lowMask.inv() and cleared, 1)
        val nextVector = next as BitVector?
        if (nextVector != null) {
            // Bit 0 of the next word fills the freed top position and is then removed there, so
            // the shift runs down the whole chain.
            if (nextVector.getBit(0)) {
                setBit(63)
            }
            (next as BitVector).removeBit(0)
        }
        return wasSet
    }

    fun reset() {
        bits = 0L
        val nextVector = next as BitVector?
        if (nextVector != null) {
            nextVector.reset()
        }
    }

    // Get the number of bits set before the bit position specified by index.
    fun countBitsBefore(index: Int): Int {
        val next = this.next as BitVector?

        if (next == null) {
            if (index >= 64) {
                return java.lang.Long.bitCount(bits)
            }
            val mask = (1L shl index) - 1L
            return java.lang.Long.bitCount(bits and mask)
        } else if (index < 64) {
            val mask = (1L shl index) - 1L
            return java.lang.Long.bitCount(bits and mask)
        }

        // For index 70 this adds all set bits here to next.countBitsBefore(6).
        return next.countBitsBefore(index - 64) + java.lang.Long.bitCount(bits)
    }

    // Collects exceptions for 100 ms after the first one, then throws the first
    // with the later ones attached as suppressed.
    fun recordException(exception: Exception) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The first exception is stored and opens a window ending 100 ms later on the
        // elapsed-realtime clock.
        if (next == null) {
            next = exception
            bits = 100L + elapsedRealtime
        }
        // Calls before the deadline return without keeping their exception; the first call at or
        // after it attaches its own exception when different, clears next so a new window can
        // start, and throws the stored one.
        if (elapsedRealtime >= bits) {
            val first = next as Exception
            if (first !== exception) {
                first.addSuppressed(exception)
            }
            val pending = next as Exception
            next = null
            throw pending
        }
    }

    override fun toString(): String = when (kind) {
        5 -> {
            // Higher words print first, joined by xx, each in binary without leading zeros: bits
            // 101 with a next word of 1 gives 1xx101.
            val nextStr: String =
                if (this.next == null) {
                    java.lang.Long.toBinaryString(this.bits)
                } else {
                    this.next.toString() + "xx" + java.lang.Long.toBinaryString(this.bits)
                }

            nextStr
        }

        else -> super.toString()
    }

    fun allocateNext() {
        if (this.next == null) {
            this.next = BitVector(5)
        }
    }
}
