/*
 * Forwards each adapter call except needsReconfiguration straight to the wrapped codec; both
 * dequeues use a zero timeout and so return at once, and an output-buffers-changed answer is
 * skipped by dequeuing again.
 */
package adapters

import android.media.MediaCodec
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.view.Surface
import com.google.android.exoplayer2.decoder.CryptoInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter
import java.nio.ByteBuffer

/**
 * Stand-in for ExoPlayer's SynchronousMediaCodecAdapter, whose constructor is private: wraps a codec
 * that app.convert.CellInfoProvider has already configured and started, and calls it synchronously.
 */
class CardBinding(private val codec: MediaCodec) : MediaCodecAdapter {
    override fun dequeueInputBufferIndex(): Int = codec.dequeueInputBuffer(0)

    override fun dequeueOutputBufferIndex(bufferInfo: MediaCodec.BufferInfo): Int {
        var index: Int
        do {
            index = codec.dequeueOutputBuffer(bufferInfo, 0)
        } while (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
        return index
    }

    override fun getOutputFormat() = codec.outputFormat
    override fun getInputBuffer(index: Int): ByteBuffer? = codec.getInputBuffer(index)
    override fun getOutputBuffer(index: Int): ByteBuffer? = codec.getOutputBuffer(index)
    override fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
    override fun queueSecureInputBuffer(index: Int, offset: Int, info: CryptoInfo, presentationTimeUs: Long, flags: Int) =
        codec.queueSecureInputBuffer(index, offset, info.frameworkCryptoInfo, presentationTimeUs, flags)
    override fun releaseOutputBuffer(index: Int, render: Boolean) = codec.releaseOutputBuffer(index, render)
    override fun releaseOutputBuffer(index: Int, renderTimeStampNs: Long) = codec.releaseOutputBuffer(index, renderTimeStampNs)
    override fun flush() = codec.flush()
    override fun release() = codec.release()
    override fun setOnFrameRenderedListener(listener: MediaCodecAdapter.OnFrameRenderedListener, handler: Handler) =
        codec.setOnFrameRenderedListener({ _, presentationTimeUs, nanoTime ->
            listener.onFrameRendered(this, presentationTimeUs, nanoTime)
        }, handler)
    override fun setOutputSurface(surface: Surface) = codec.setOutputSurface(surface)
    override fun setParameters(params: Bundle) = codec.setParameters(params)
    override fun setVideoScalingMode(scalingMode: Int) = codec.setVideoScalingMode(scalingMode)
    override fun needsReconfiguration() = false
    override fun getMetrics(): PersistableBundle = codec.metrics
}
