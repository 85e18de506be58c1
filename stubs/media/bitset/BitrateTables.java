package media.bitset;

import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for the private tables of ExoPlayer's MpegAudioUtil that decoder.header.MpegFrameHeader
 * reads: the MPEG audio sampling rates and bitrates (bits per second) of ISO/IEC 11172-3 and
 * 13818-3, and the MIME type per layer (index 0 = Layer I).
 */
public final class BitrateTables {
    private BitrateTables() {
    }

    public static final String[] layerTables = {
        MimeTypes.AUDIO_MPEG_L1, MimeTypes.AUDIO_MPEG_L2, MimeTypes.AUDIO_MPEG
    };

    /** MPEG-1 rates; MPEG-2 halves and MPEG-2.5 quarters them. */
    public static final int[] sampleRates = {44100, 48000, 32000};

    public static final int[] bitratesV1L1 = {
        32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000,
        416000, 448000
    };

    public static final int[] bitratesV2L1 = {
        32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000,
        224000, 256000
    };

    public static final int[] bitratesV1L2 = {
        32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000,
        320000, 384000
    };

    public static final int[] bitratesV1L3 = {
        32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000,
        256000, 320000
    };

    /** MPEG-2 and 2.5, Layers II and III. */
    public static final int[] bitratesV2L23 = {
        8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000,
        160000
    };
}
