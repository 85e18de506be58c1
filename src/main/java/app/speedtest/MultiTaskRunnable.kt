/*
 * One Runnable type covering four scheduled jobs, chosen by mode: animating the fragment's
 * progress bar, running a UDP job's receive loop, passing a delay to the measurement service, and
 * rescheduling a delayed task. The delay field means something different per mode, a duration, a
 * start timestamp or a schedule delay, and target must be the type the mode casts it to or the
 * cast throws.
 */
package app.speedtest

import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import reporting.CrashReporter
import app.measurement.DelayedTask
import app.measurement.MeasurementHost
import app.measurement.MeasurementService
import app.runnables.JobRunnable
import app.udp.UdpJob
import app.udp.UdpPacket
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.NotYetConnectedException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MultiTaskRunnable(val mode: Int, var delay: Long, val target: Any?) : Runnable {

    /**
     * Builds mode 0 with zero delay; left at zero, the progress animation jumps straight to its
     * end.
     */
    constructor(fragment: SpeedtestFragment) : this(0, 0L, fragment)

    override fun run() {
        when (mode) {
            0 -> {
                (target as SpeedtestFragment).let {
                    it.animator = ObjectAnimator.ofInt(it.smoothProgress, "progress", 1000)
                    it.animator?.setDuration(delay)
                    it.animator?.setInterpolator(LinearInterpolator())
                    it.animator?.start()
                }
            }
            1 -> {
                val job = target as UdpJob
                // In this mode delay holds an elapsedRealtimeNanos stamp, and receive times are
                // measured from it.
                val startTime = delay
                // Pending is replaced by a false flag below, so a second run on the same job skips
                // the whole loop.
                if (job.pending.get()) {
                    val timeoutTask = JobRunnable(job, 28)
                    val timeout = job.timeoutMillis
                    val unit = TimeUnit.MILLISECONDS
                    job.scheduler.schedule(timeoutTask, timeout, unit)
                    val config = job.config
                    // Sized for the expected packet count, e.g. sendRate 50 and duration 10 give
                    // room for 500 packets.
                    val capacity = config.sendRate * config.duration
                    job.receivedPackets = ArrayList(capacity)
                    val buffer = ByteBuffer.allocate(config.packetSize).order(ByteOrder.BIG_ENDIAN)
                    job.pending = AtomicBoolean(false)
                    val listener = job.listener
                    listener.onStart()
                    try {
                        while (job.isRunning()) {
                            (buffer as Buffer).clear()
                            job.channel.read(buffer)
                            val packet = UdpPacket(buffer)
                            val elapsed = SystemClock.elapsedRealtimeNanos() - startTime
                            // E.g. 2,500,000 ns after the start gives a receive time of 2500 µs.
                            packet.receiveTimeMicros = TimeUnit.MICROSECONDS.convert(elapsed, TimeUnit.NANOSECONDS)
                            job.process(packet)
                            packet.toString()
                            listener.onPacket(packet)
                        }
                        // Every exit path closes the job and shuts the scheduler down, dropping
                        // the timeout task if it has not run; finish follows in each case.
                        job.close()
                        job.scheduler.shutdownNow()
                    } catch (e: IOException) {
                        job.close()
                        job.scheduler.shutdownNow()
                        job.listener.onError(e)
                    } catch (e: NotYetConnectedException) {
                        job.close()
                        job.scheduler.shutdownNow()
                        job.listener.onError(e)
                    } catch (e: Exception) {
                        // Only unexpected exceptions go to the crash reporter, and only when one
                        // is set.
                        val reporter = job.reporter
                        if (reporter != null) {
                            reporter.reportException(e, "UdpJob: onUnknownError()")
                        }
                        job.close()
                        job.scheduler.shutdownNow()
                        job.listener.onError(e)
                    } finally {
                        job.finish()
                    }
                }
            }
            2 -> (target as MeasurementService).handleDelay(delay)
            else -> {
                val task = target as DelayedTask
                (task.owner as MeasurementHost).getScheduler().schedule(delay)
                task.pending = null
            }
        }
    }
}
