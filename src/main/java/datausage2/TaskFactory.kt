/*
 * Serves two roles chosen by constructor: it builds a ThroughputEstimator whose per-type initial
 * estimates come from an AdaptiveConfig, and, as a SectionReader, it parses program map table
 * sections into payload readers registered on a TransportStreamParser. The four Any fields hold
 * different objects depending on the constructor, and each method casts them back to the types it
 * expects. So buildProvider works only on instances made with a Context, and consume only on
 * instances made with a TransportStreamParser. During parsing, two sparse arrays gather readers
 * and PIDs for one section before they are copied into the parser.
 */
package datausage2

import android.content.Context
import android.util.SparseArray
import android.util.SparseIntArray
import app.net.BuildInfo
import app.net.Component
import app.net.ParsableBytes
import app.net.TimeAdjuster
import app.net.TimeSource
import app.evrovia.AdaptiveConfig
import app.telemetry2.DateTimeRepository
import bandwidth.EstimatorBuilder
import bandwidth.ThroughputEstimator
import bits.BitReader
import cards.CardBinding
import datausage.TaskRetryPolicy
import decoder.header.MpegFrameHeader
import device.triggers.NetworkStateRepository
import io.SeekableInput
import network.state.NetworkTypeTracker
import player.CoarsePermissionState
import playback.DataSourceHolder
import diagnostics.FailedRouteStore
import signal.SignalTracker
import telephony.CellInfoMonitor
import text.TextEncoding
import transport.SectionReader
import transport.StreamPayloadReader
import transport.SubtitleDescriptor
import transport.TransportStreamParser
import ui.DialogBuilder
import java.util.Arrays

class TaskFactory : SectionReader {

    /**
     * These four fields are reused across constructors. Their meaning depends on which constructor
     * ran, so any new code must cast them the same way as the constructor that filled them.
     */
    val contextOrTelephony: Any
    val dataUsageReaderOrConfig: Any
    val dateTimeRepositoryOrChecker: Any
    val networkStateRepositoryOrObserver: Any
    /**
     * In buildProvider this selects the estimator branch. In consume the same value is passed to
     * payloadReaders.remove.
     */
    val mode: Int

    constructor(telephony: CellInfoMonitor, dataUsageReader: TaskRetryPolicy, dateTimeRepository: DateTimeRepository,
                networkStateRepository: NetworkStateRepository, mode: Int) {
        this.contextOrTelephony = telephony
        this.dataUsageReaderOrConfig = dataUsageReader
        this.dateTimeRepositoryOrChecker = dateTimeRepository
        this.networkStateRepositoryOrObserver = networkStateRepository
        this.mode = mode
    }

    constructor(context: Context, adaptiveConfig: AdaptiveConfig, exoPlayerVersionChecker: DataSourceHolder,
                sdkNetworkTypeObserver: SignalTracker) {
        this.contextOrTelephony = context
        this.dataUsageReaderOrConfig = adaptiveConfig
        this.dateTimeRepositoryOrChecker = exoPlayerVersionChecker
        this.networkStateRepositoryOrObserver = sdkNetworkTypeObserver
        // Here the branch comes from the config, while the other constructors take the mode
        // explicitly.
        this.mode = adaptiveConfig.estimatorMode
    }

    constructor(info: MpegFrameHeader, listener: FailedRouteStore, ph: ByteArray, cs: Array<Component>, mode: Int) {
        this.contextOrTelephony = info
        this.dataUsageReaderOrConfig = listener
        this.dateTimeRepositoryOrChecker = ph
        this.networkStateRepositoryOrObserver = cs
        this.mode = mode
    }

    constructor(timestampAdjuster: TransportStreamParser, mode: Int) {
        // Payload readers keyed by track id.
        this.dataUsageReaderOrConfig = SparseArray<StreamPayloadReader>()
        // Elementary PIDs keyed by track id.
        this.dateTimeRepositoryOrChecker = SparseIntArray()
        // The five-byte buffer fits the largest fixed chunk consume reads at once, which is a
        // five-byte elementary stream entry. Two-byte reads reuse its start.
        this.contextOrTelephony = BitReader(ByteArray(5), 5)

        this.mode = mode
        this.networkStateRepositoryOrObserver = timestampAdjuster
    }

    /**
     * Creates and returns the provider of this factory.
     */
    fun buildProvider(): ThroughputEstimator {
        // Every branch except 3 starts from EstimatorBuilder's own initialValues, and only
        // overwrites keys that are already present or set explicitly.
        when (mode) {
            1 -> {
                val config = contextOrTelephony as Context
                val b = EstimatorBuilder(config)
                val duration = dataUsageReaderOrConfig as AdaptiveConfig
                val delay = duration.defaultEstimate
                // Replaces every preset initial value with the config's default estimate, keeping
                // the builder's key set unchanged.
                for (duration_t in b.initialValues.keys) {
                    b.initialValues.put(duration_t, delay)
                }
                b.windowWeight = duration.windowWeight
                var provider: ThroughputEstimator?
                provider = b.build()
                provider = provider as ThroughputEstimator
                return provider
            }
            // First applies the same default fill as mode 1, then overrides types 2 to 5 and 9 to
            // 10 with their own config values. Types 0, 1 and 6 to 8 are explicitly kept at the
            // default.
            2 -> {
                val config = contextOrTelephony as Context
                val b = EstimatorBuilder(config)
                val duration = dataUsageReaderOrConfig as AdaptiveConfig
                for (duration_t in b.initialValues.keys) {
                    b.initialValues.put(duration_t, duration.defaultEstimate)
                }
                b.windowWeight = duration.windowWeight

                val delay = duration.defaultEstimate
                b.setInitialValue(0, delay)
                b.setInitialValue(1, delay)
                b.setInitialValue(6, delay)
                b.setInitialValue(7, delay)
                b.setInitialValue(8, delay)

                b.setInitialValue(2, duration.estimateType2)
                b.setInitialValue(3, duration.estimateType3)
                b.setInitialValue(4, duration.estimateType4)
                b.setInitialValue(5, duration.estimateType5)

                val usb = dateTimeRepositoryOrChecker as DataSourceHolder
                // When supported, type 9 takes the override value and type 10 keeps whatever the
                // loop above gave it. Otherwise both take their regular config values.
                if (DataSourceHolder.isVersionSupported()) {
                    b.setInitialValue(9, duration.estimateType9Override)
                } else {
                    b.setInitialValue(9, duration.estimateType9)
                    b.setInitialValue(10, duration.estimateType10)
                }
                return b.build()
            }
            3 -> {
                val appContext = (contextOrTelephony as Context?)?.applicationContext
                val durations = HashMap<Int, Long>()
                val periodUs = TimeSource.DEFAULT
                val config = dataUsageReaderOrConfig as AdaptiveConfig
                // The map passed here is new and empty, so the fill loop in configureDurations
                // changes nothing. The result holds only the seven keys 2, 3, 4, 5, 9, 10 and 11.
                configureDurations(durations, config.defaultEstimate, config)
                val nt = networkStateRepositoryOrObserver as SignalTracker
                return CoarsePermissionState(appContext, durations, config.windowWeight, periodUs, true, nt)
            }
            else -> {
                val config = contextOrTelephony as Context
                val builder = EstimatorBuilder(config)
                return builder.build()
            }
        }
    }

    /**
     * Resets every key already in the map to durationUs, then writes the seven per-type values
     * from config. Those seven win over the reset.
     */
    private fun configureDurations(durations: HashMap<Int, Long>, durationUs: Long, config: AdaptiveConfig) {
        for (tag in durations.keys) {
            durations[tag] = durationUs
        }

        durations[2] = config.estimateType2
        durations[3] = config.estimateType3
        durations[4] = config.estimateType4
        durations[5] = config.estimateType5
        durations[9] = config.estimateType9
        durations[10] = config.estimateType10
        durations[11] = config.estimateType11
    }

    // Parses a program map table section.
    override fun consume(data: ParsableBytes) {
        // Only sections whose first byte is 2 are handled. Anything else returns before any parser
        // state changes.
        if (data.readUnsignedByte() != 2) {
            return
        }
        val tsReader = networkStateRepositoryOrObserver as TransportStreamParser
        val streamType = tsReader.mode
        var pesReader = tsReader.timeAdjusters[0]

        // When the parser's mode is neither 1 nor 2 and more than one PMT is still pending, the
        // section gets its own TimeAdjuster. It is seeded from the first adjuster's firstTimestamp
        // and appended to the list.
        if (streamType != 1 && streamType != 2 && tsReader.remainingPmts != 1) {
            pesReader = TimeAdjuster(pesReader.firstTimestamp())
            tsReader.timeAdjusters.add(pesReader)
        }

        val headerDataByte = data.readUnsignedByte()
        // If the top bit of this byte is clear, parsing stops here. An adjuster added just above
        // stays in the list.
        if ((headerDataByte and 0x80) == 0) {
            return
        }

        data.skipBytes(1)
        // This 16-bit value becomes the first argument of every NetworkTypeTracker created for
        // this section.
        val extendedHeaderLength = data.readUnsignedShort()

        data.skipBytes(3)
        // Each two-byte field is copied into the bit reader's buffer and read from position 0. For
        // example, bytes 0xE1 0x00 skip 3 bits and leave a 13-bit value of 256.
        val pmtHeader = contextOrTelephony as BitReader
        data.readBytes(0, 2, pmtHeader.data)
        pmtHeader.setPosition(0)
        pmtHeader.skipBits(3) // reserved bits
        tsReader.pcrPid = pmtHeader.readBits(13) // 13 bits of PCR Pid
        data.readBytes(0, 2, pmtHeader.data)
        pmtHeader.setPosition(0)
        pmtHeader.skipBits(4)
        val programInfoLength = pmtHeader.readBits(12)
        data.skipBytes(programInfoLength)

        val trackIdGenerator: DialogBuilder = tsReader.readerFactory
        val tsBitrateProgram = tsReader.mode
        // In mode 2 one reader for type 21 is created and initialised once, with an empty
        // descriptor, and kept on the parser. Later entries of type 21 reuse it.
        if (tsBitrateProgram == 2 && tsReader.sharedReader == null) {
            val payloadReader = trackIdGenerator.createReader(21, CardBinding(21, null, null, BuildInfo.emptyBytes))
            tsReader.sharedReader = payloadReader
            payloadReader?.init(pesReader, tsReader.output,
                    NetworkTypeTracker(extendedHeaderLength, 21, 8192))
        }

        (dataUsageReaderOrConfig as SparseArray<StreamPayloadReader?>).clear()
        (dateTimeRepositoryOrChecker as SparseIntArray).clear()
        // Counts down per entry, as in 5 header bytes plus the descriptor length, so an entry with
        // 6 descriptor bytes uses 11.
        var tsPacketRemaining = data.bytesLeft()

        while (tsPacketRemaining > 0) {
            // 5-byte elementary stream entry header
            data.readBytes(0, 5, pmtHeader.data)
            pmtHeader.setPosition(0)
            var mediaSourceService = pmtHeader.readBits(8) // stream type
            pmtHeader.skipBits(3)
            val pesReaderPid = pmtHeader.readBits(13) // PID
            pmtHeader.skipBits(4)
            val programInfoLength = pmtHeader.readBits(12) // descriptors length

            val startPosition = data.position
            val limit = startPosition + programInfoLength
            var trackSelectorContext: ArrayList<SubtitleDescriptor>? = null
            var streamType = -1
            var psiProgramDescriptor: String? = null

            // reading descriptors
            while (data.position < limit) {
                val programDescriptorTag = data.readUnsignedByte()  // descriptor tag
                val programDescriptorLength = data.readUnsignedByte()   // descriptor length

                val positionOfNextTag = data.position + programDescriptorLength
                // A descriptor claiming more bytes than its entry's descriptor area ends the
                // descriptor loop early. The setPosition after the loop then realigns to the
                // entry's end.
                if (positionOfNextTag > limit) {
                    break
                }
                if (programDescriptorTag == 127) {
                    val extensionSectionTag = data.readUnsignedByte()
                    if (extensionSectionTag == 21) {
                        streamType = 172
                    }
                } else if (programDescriptorTag == 123) { // 0x7B
                    streamType = 138
                } else if (programDescriptorTag == 10) { // 0x0A
                    psiProgramDescriptor = data.readString(3, TextEncoding.charset).trim()
                } else if (programDescriptorTag == 89) { // 0x59
                    // Reads repeated 8-byte records until the descriptor ends: a trimmed 3-byte
                    // string, one skipped byte, then 4 raw bytes.
                    trackSelectorContext = ArrayList()
                    while (data.position < positionOfNextTag) {
                        val langKey = data.readString(3, TextEncoding.charset).trim()
                        data.readUnsignedByte()
                        val bytes = ByteArray(4)
                        data.readBytes(0, 4, bytes)
                        trackSelectorContext.add(SubtitleDescriptor(langKey, bytes))
                    }
                    streamType = 89
                } else if (programDescriptorTag == 106) { // 0x6A
                    streamType = 129
                } else if (programDescriptorTag == 122) { // 0x7A
                    streamType = 135
                } else if (programDescriptorTag == 5) { // 0x05
                    val formatIdentifier = data.readUnsignedInt()
                    when {
                        formatIdentifier == 1094921523L -> streamType = 129
                        formatIdentifier == 1161904947L -> streamType = 135
                        formatIdentifier == 1094921524L -> streamType = 172
                        formatIdentifier == 1212503619L -> streamType = 36
                    }
                } else if (programDescriptorTag == 111) {
                    streamType = 257
                }

                // skip to next descriptor
                data.skipBytes(positionOfNextTag - data.position)
            }
            // Jumps to the end of the descriptor area whether or not every descriptor was read
            // completely, so the next entry header is always read from the right place.
            data.setPosition(limit)

            // Stores a copy of the entry's raw descriptor bytes, so later reuse of the data buffer
            // cannot change it.
            val pesReaderInfo = CardBinding(streamType, psiProgramDescriptor, trackSelectorContext,
                    Arrays.copyOfRange(data.data, startPosition, limit))

            // For entry types 6 and 5 the type derived from the descriptors is used instead. It
            // stays -1 if no descriptor matched.
            if (mediaSourceService == 6 || mediaSourceService == 5) {
                mediaSourceService = streamType
            }

            tsPacketRemaining -= programInfoLength + 5

            // In mode 2 entries are keyed by stream type, otherwise by PID. Keys already present
            // in trackIds from an earlier section are ignored.
            val pesReaderIdEtissi = if (tsBitrateProgram == 2) mediaSourceService else pesReaderPid
            if (!tsReader.trackIds[pesReaderIdEtissi]) {
                val payloadReader: StreamPayloadReader? = if (tsBitrateProgram == 2 && mediaSourceService == 21) {
                    tsReader.sharedReader
                } else {
                    trackIdGenerator.createReader(mediaSourceService, pesReaderInfo)
                }
                // In mode 2 only the lowest PID per stream type is kept. The default of 8192 lies
                // above every 13-bit PID, so the first one always passes. For example, PID 256
                // followed by 257 for the same type keeps 256.
                if (tsBitrateProgram == 2 && pesReaderPid >= (dateTimeRepositoryOrChecker as SparseIntArray).get(pesReaderIdEtissi, 8192)) {
                    continue
                }
                (dateTimeRepositoryOrChecker as SparseIntArray).put(pesReaderIdEtissi, pesReaderPid)
                (dataUsageReaderOrConfig as SparseArray<StreamPayloadReader?>).put(pesReaderIdEtissi, payloadReader)
            }
        }
        // Both sparse arrays received puts with the same keys, so their indices line up: index i
        // gives the key, the PID and the reader of one entry.
        val tsSectionCount = (dateTimeRepositoryOrChecker as SparseIntArray).size()
        for (index in 0 until tsSectionCount) {
            val tsPid = (dateTimeRepositoryOrChecker as SparseIntArray).keyAt(index)
            val trackType = (dateTimeRepositoryOrChecker as SparseIntArray).valueAt(index)
            tsReader.trackIds.put(tsPid, true)
            tsReader.trackPids.put(trackType, true)

            // A null reader still marks the key and PID as seen but registers nothing.
            val extractor = (dataUsageReaderOrConfig as SparseArray<StreamPayloadReader?>).valueAt(index)
            if (extractor != null) {
                // The shared mode 2 reader was already initialised when it was created, so
                // initialising it again is skipped.
                if (extractor !== tsReader.sharedReader) {
                    extractor.init(pesReader, tsReader.output,
                            NetworkTypeTracker(extendedHeaderLength, tsPid, 8192))
                }
                tsReader.payloadReaders.put(trackType, extractor)
            }
        }

        // In mode 2 tracks are finished on the first PMT. In other modes this happens once
        // remainingPmts reaches 0, which in mode 1 is immediate.
        if (tsBitrateProgram == 2) {
            if (!tsReader.tracksEnded) {
                tsReader.output.finishTracks()
                tsReader.remainingPmts = 0
                tsReader.tracksEnded = true
            }
        } else {
            tsReader.payloadReaders.remove(mode)
            tsReader.remainingPmts = if (tsBitrateProgram == 1) 0 else tsReader.remainingPmts - 1
            if (tsReader.remainingPmts == 0) {
                tsReader.output.finishTracks()
                tsReader.tracksEnded = true
            }
        }
    }

    /**
     * consume takes everything it needs from the TransportStreamParser held in the fields, so this
     * callback has nothing to set up.
     */
    override fun init(timeAdjuster: TimeAdjuster, output: SeekableInput, idGenerator: NetworkTypeTracker) {}

}
