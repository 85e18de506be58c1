/*
 * Packs four callbacks into one Function1 whose captured values taskId, taskName and taskProgress
 * are reinterpreted by type. Type 0 updates a provider row by id. Type 1 runs an element callback
 * and routes any failure to ExceptionHandlers. Type 2 closes a BufferChannel with the thrown
 * cause, runs its close handler and drains the remaining elements. Any other type paints rounded
 * rectangles over a node's regions on a Canvas. Each branch casts the captured values to what it
 * needs, so a type paired with the wrong values fails with a ClassCastException when invoked.
 */
package app.provider

import actor.CompletionAction
import actor.ElementAction
import callbacks.ElementCallbacks
import channels.BufferChannel
import channels.ChannelSegment
import channels.ChannelSymbols
import channels.ClosedResult
import channels.FailedResult
import channels.ResultMarkers
import concurrency.ExceptionHandlers
import concurrency.Waiter
import messaging.QueueHolder
import android.content.ContentProviderClient
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import kotlin.coroutines.CoroutineContext

// One class serving several callbacks; `type` selects which one runs.
class ProviderLambda(val taskId: Any?, val taskName: Any?, val taskProgress: Any?, val type: Int) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            // taskId is the Uri, taskName the ContentValues and taskProgress the whereArgs for
            // "id=?"; a null client yields 0L, otherwise the int row count is widened to Long.
            0 -> ((p1 as ContentProviderClient?)?.update(taskId as Uri, taskName as ContentValues, "id=?", taskProgress as Array<String>?)?.toLong() ?: 0L)
            1 -> {
                // A non-null return is a failure from the callback, which is passed on with the
                // CoroutineContext held in taskProgress instead of being thrown here.
                val callbackException = ElementCallbacks.invokeCatching(taskId as (Any?) -> Unit, taskName, null)
                if (callbackException != null) {
                    ExceptionHandlers.handle(callbackException, taskProgress as CoroutineContext)
                }
                Unit
            }

            2 -> {
                // p1 must be a non-null Throwable, and the completion action sees it before the
                // queue is closed.
                val ex = p1 as Throwable
                (taskId as CompletionAction).invoke(ex)
                val holder = taskName as QueueHolder
                val channel = holder.queue as BufferChannel

                // Store the close cause unless another caller already closed the queue.
                val noCloseCause = ChannelSymbols.noCloseCause
                var closedByThisCall = false
                // The loop retries only when compareAndSet fails while the field still holds
                // noCloseCause; once another cause is stored it stops, so only one caller sets
                // closedByThisCall.
                while (true) {
                    val closeCauseUpdater = BufferChannel.closeCauseUpdater
                    if (closeCauseUpdater.compareAndSet(channel, noCloseCause, ex)) {
                        closedByThisCall = true
                        break
                    }
                    if (closeCauseUpdater.get(channel) !== noCloseCause) {
                        break
                    }
                }

                // The top four bits hold the state; move state 0 to 2 and state 1 to 3.
                do {
                    // E.g. status (1L shl 60) + 5 becomes (3L shl 60) + 5, keeping the low 60-bit
                    // counter; any other state leaves the field unchanged, and a lost
                    // compareAndSet re-reads and retries.
                    val status = BufferChannel.sendersUpdater.get(channel)
                    val newStatus = when ((status shr 60).toInt()) {
                        0 -> (2L shl 60) + (status and 0xfffffffffffffffL)
                        1 -> (3L shl 60) + (status and 0xfffffffffffffffL)
                        else -> break
                    }
                } while (!BufferChannel.sendersUpdater.compareAndSet(channel, status, newStatus))
                channel.completeClose()

                // Only the caller that stored the cause runs the handler, so two concurrent calls
                // of this branch do not both run it.
                if (closedByThisCall) {
                    invokeHandler@ while (true) {
                        val handlerUpdater = BufferChannel.closeHandlerUpdater
                        val handler = handlerUpdater.get(channel)
                        // A missing handler is swapped for closeHandlerClosed and a present one
                        // for closeHandlerInvoked; the handler is called only after its swap
                        // succeeds, with the cause read back from the channel.
                        val marker = if (handler == null) ChannelSymbols.closeHandlerClosed else ChannelSymbols.closeHandlerInvoked
                        do {
                            if (handlerUpdater.compareAndSet(channel, handler, marker)) {
                                if (handler == null) {
                                    break@invokeHandler
                                }
                                (handler as (Throwable?) -> Unit).invoke(BufferChannel.closeCauseUpdater.get(channel) as Throwable?)
                                break@invokeHandler
                            }
                        } while (handlerUpdater.get(channel) === handler)
                    }
                }

                // Hand every element still in the queue to the element action.
                var delivered: Unit?
                do {
                    val queue = holder.queue as BufferChannel
                    val receiversUpdater = BufferChannel.receiversUpdater
                    val receivers = receiversUpdater.get(queue)
                    val status = BufferChannel.sendersUpdater.get(queue)
                    delivered = null
                    var element: Any?
                    if (queue.isClosed(true, status)) {
                        element = ClosedResult(BufferChannel.closeCauseUpdater.get(queue) as Throwable?)
                    } else {
                        element = ResultMarkers.failed
                        // Cells remain when the receive counter is below the low 60 bits of the
                        // send status, e.g. receivers 4 and senders 6 leave two; otherwise the
                        // failed marker stays and the loop ends.
                        if (receivers < (status and 0xfffffffffffffffL)) {
                            val waiter = ChannelSymbols.tryReceiveWaiter
                            var segment = BufferChannel.receiveSegmentUpdater.get(queue) as ChannelSegment
                            while (true) {
                                if (queue.isClosed(true, BufferChannel.sendersUpdater.get(queue))) {
                                    element = ClosedResult(BufferChannel.closeCauseUpdater.get(queue) as Throwable?)
                                    break
                                }
                                // The counter claims one cell; e.g. if segmentSize were 32,
                                // counter 70 maps to segment 2, cell 6.
                                val counter = receiversUpdater.getAndIncrement(queue)
                                val segmentSize = ChannelSymbols.segmentSize
                                val segmentId = counter / segmentSize
                                val cellIndex = (counter % segmentSize).toInt()
                                val current: ChannelSegment
                                if (segment.id != segmentId) {
                                    // When the segment cannot be found, the loop moves on with the
                                    // next counter, since this one is already taken.
                                    current = queue.findSegment(segmentId, segment) ?: continue
                                } else {
                                    current = segment
                                }
                                val cellResult = queue.updateCell(current, cellIndex, counter, waiter)
                                // On a suspend result the waiter's cancellation hook runs if it is
                                // a Waiter, the buffer is expanded and the slot cleaned, and the
                                // failed marker ends this pass.
                                if (cellResult === ChannelSymbols.suspendMarker) {
                                    ((waiter as Any?) as? Waiter)?.onCancellation(current, cellIndex)
                                    queue.awaitExpandBuffer(counter)
                                    current.onSlotCleaned()
                                    break
                                }
                                // Any other result is the element, except suspendNoWaiterMarker,
                                // which this path treats as impossible and reports by throwing.
                                if (cellResult !== ChannelSymbols.failedMarker) {
                                    if (cellResult === ChannelSymbols.suspendNoWaiterMarker) {
                                        throw IllegalStateException("unexpected")
                                    }
                                    current.cleanPrevious()
                                    element = cellResult
                                    break
                                }
                                // A failed cell clears earlier segments only when the counter is
                                // below the buffer end, then the loop continues from the current
                                // segment.
                                if (counter < queue.bufferEndCounter()) {
                                    current.cleanPrevious()
                                }
                                segment = current
                            }
                        }
                    }
                    // FailedResult values become null so that they stop the drain loop instead of
                    // being delivered.
                    if (element is FailedResult) {
                        element = null
                    }
                    if (element != null) {
                        (taskProgress as ElementAction).invoke(element, ex)
                        delivered = Unit
                    }
                } while (delivered != null)
                Unit
            }
            else -> {
                val node = p1 as io.sentry.android.replay.viewhierarchy.d_2
                // Nothing is drawn unless node.d is true and node.a and node.b are positive; a
                // null node.e returns false.
                if (node.d && node.a > 0 && node.b > 0) {
                    val visibleRect = node.e ?: return false
                    val recorder = taskId as io.sentry.android.replay.q_2
                    // Subtype b_2 samples one color: node.e is mapped through recorder.A, the
                    // taskName bitmap region is drawn into a 1×1 target on recorder.z, and
                    // recorder.y's pixel (0, 0) becomes the fill.
                    val (rects, color) = if (node is io.sentry.android.replay.viewhierarchy.b_2) {
                        val list = listOf(visibleRect)
                        val rect = Rect(visibleRect)
                        val scaled = RectF(rect)
                        recorder.A.mapRect(scaled)
                        scaled.round(rect)
                        recorder.z.drawBitmap(taskName as Bitmap, rect, Rect(0, 0, 1, 1), null)
                        list to recorder.y.getPixel(0, 0)
                    } else if (node is io.sentry.android.replay.viewhierarchy.c_2) {
                        // Subtype c_2 uses node.g's lines when present, otherwise the whole area,
                        // and fills with node.h or the same fallback value used for every other
                        // subtype.
                        val layout = node.g
                        val lines: List<Rect>
                        if (layout == null) {
                            lines = listOf(visibleRect)
                        } else {
                            // One rectangle per visible text line, in global coordinates.
                            val lineRects = ArrayList<Rect>()
                            for (line in 0 until layout.lineCount) {
                                val start = layout.getPrimaryHorizontal(layout.getLineStart(line)).toInt()
                                val ellipsisCount = layout.getEllipsisCount(line)
                                // With ellipsis the end offset is the visible end minus the
                                // ellipsis count plus one, e.g. visible end 20 with 3 ellipsized
                                // characters reads offset 18.
                                var end = layout.getPrimaryHorizontal(
                                    layout.getLineVisibleEnd(line) - ellipsisCount + (if (ellipsisCount > 0) 1 else 0)
                                ).toInt()
                                if (end == 0) {
                                    // An end of 0 falls back to the last visible character's
                                    // position plus one, e.g. 57.6 truncates to 57 and gives 58.
                                    end = layout.getPrimaryHorizontal(layout.getLineVisibleEnd(line) - 1).toInt() + 1
                                }
                                val lineTop = layout.getLineTop(line)
                                val lineBottom = layout.getLineBottom(line)
                                val rect = Rect()
                                // The line is shifted by node.e's origin and node.i and node.j,
                                // e.g. left 100, node.i 8, start 0 and end 50 give left 108 and
                                // right 158.
                                rect.left = visibleRect.left + node.i + start
                                rect.right = end - start + rect.left
                                rect.top = visibleRect.top + node.j + lineTop
                                rect.bottom = lineBottom - lineTop + rect.top
                                lineRects.add(rect)
                            }
                            lines = lineRects
                        }
                        lines to (node.h ?: -16777216)
                    } else {
                        listOf(visibleRect) to -16777216
                    }
                    // One color is set on recorder.x, then every rectangle is drawn with a corner
                    // radius of 10.
                    recorder.x.color = color
                    for (rect in rects) {
                        (taskProgress as Canvas).drawRoundRect(RectF(rect), 10.0f, 10.0f, recorder.x)
                    }
                }
                // True is returned both after drawing and when the size check skipped drawing.
                true
            }
        }
    }

}
