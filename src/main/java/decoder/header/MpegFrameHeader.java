/*
 * Decodes one 32-bit MPEG audio frame header word into public fields and serves them through the
 * FrameInfo getters. parseHeader checks the bit fields from the top of the word downward and
 * rejects any forbidden value before writing anything. A false result therefore leaves the fields
 * from the last accepted header untouched. Sampling rate, bitrate and table set are looked up in
 * BitrateTables by field index. The frame length is then derived from the bitrate and the already
 * scaled sampling rate.
 */
package decoder.header;

import media.info.FrameInfo;

import java.util.List;

import media.bitset.BitrateTables;

public final class MpegFrameHeader implements FrameInfo {
    /**
     * Raw two-bit id field (bits 19 and 20) of the last accepted header; the value 1 is never
     * stored because parseHeader rejects it.
     */
    public int version;

    /**
     * Table rate after scaling by id: unchanged for id 3, halved for id 2, quartered for id 0.
     */
    public int samplingRate;

    /**
     * Returns the version bits of the header.
     */
    @Override
    public int getVersion() {
        return this.version;
    }

    /**
     * Entry of BitrateTables.layerTables chosen by 3 - layer; getTables casts it to List.
     */
    public Object _tables;

    /**
     * Table value for the header's bitrate index; the frame length formulas in parseHeader divide
     * it by the sampling rate.
     */
    public int bitrate;

    /**
     * Returns the nominal frequency in Hertz.
     */
    @Override
    public int getSamplingRate() {
        return samplingRate;
    }

    @Override
    public List getTables() {
        return (List) _tables;
    }

    @Override
    public int getBitrate() {
        return this.bitrate;
    }

    @Override
    public  Integer getSizeAt(int index) {
        return null;
    }

    @Override
    public Integer getCount() {
        return null;
    }

    @Override
    public  Integer getValueAt(int index) {
        return null;
    }

    @Override
    public  String getLabelAt(int index) {
        return null;
    }

    @Override
    public  Integer getBitrateAt(int index) {
        return null;
    }

    @Override
    public  Boolean isOptionAt(int index) {
        return null;
    }

    @Override
    public  Boolean hasFlagAt(int index) {
        return null;
    }

    @Override
    public  Boolean isSupportedAt(int index) {
        return null;
    }

    @Override
    public  Boolean isEnabledAt(int index) {
        return null;
    }

    /**
     * Returns true and fills the fields only when every check passes; the int is read as raw bits,
     * so a word with its top bit set arrives as a negative number.
     */
    public boolean parseHeader(int headerstring) {
        boolean result = true;
        // -2097152 is -(2^21), whose two's-complement form has bits 21 to 31 set, so the test
        // passes only when all eleven top bits of the word are 1.
        boolean test = (headerstring & -2097152) == -2097152;
        if (!test) {
            result = false;
        } else {
            // Id 1 is the only id value rejected; 0, 2 and 3 continue.
            int id = (headerstring >>> 19) & 3;
            if (id != 1) {
                // Layer code 0 is rejected, leaving 1 to 3.
                int layer = (headerstring >>> 17) & 3;
                if (layer != 0) {
                    int bitrate_index = (headerstring >>> 12) & 0xF;
                    // Indexes 0 and 15 are rejected, so bitrate_index - 1 in the lookups below
                    // stays within 0 to 13.
                    if (bitrate_index != 0 && bitrate_index != 15) {
                        int sample_frequency = (headerstring >>> 10) & 3;
                        // Code 3 is rejected; codes 0 to 2 index sampleRates.
                        if (sample_frequency == 3) {
                            result = false;
                        } else {
                            // Fields are written only from here on, after every check has passed.
                            this.version = id;
                            // Layer 3 picks table 0, layer 2 table 1 and layer 1 table 2.
                            this._tables = BitrateTables.layerTables[3 - layer];
                            this.samplingRate = BitrateTables.sampleRates[sample_frequency];
                            // The rate must be scaled before the frame length formulas below
                            // divide by it; for example a table rate of 44100 becomes 22050 for id
                            // 2 and 11025 for id 0.
                            if (id == 2) {
                                this.samplingRate /= 2;
                            } else if (id == 0) {
                                this.samplingRate /= 4;
                            }

                            int padding_bit = (headerstring >>> 9) & 1;
                            int samples;
                            // Layer 3 gives 384 samples and layer 2 always 1152; layer 1 gives
                            // 1152 with id 3 and 576 otherwise. The layer is 1 to 3 here, so the
                            // default case is not reached.
                            switch(layer) {
                                case 1:
                                    if (id == 3) {
                                        samples = 1152;
                                    } else {
                                        samples = 576;
                                    }
                                    break;
                                case 2:
                                    samples = 1152;
                                    break;
                                case 3:
                                    samples = 384;
                                    break;
                                default:
                                    throw new IllegalArgumentException();
                            }

                            this.samplesPerFrame = samples;
                            if (layer == 3) {
                                if (id == 3) {
                                    this.bitrate = BitrateTables.bitratesV1L1[bitrate_index - 1];
                                } else {
                                    this.bitrate = BitrateTables.bitratesV2L1[bitrate_index - 1];
                                }

                                // Layer 3 counts length in four-byte units, so padding adds 4
                                // bytes; a bitrate of 32000 at 32000 Hz gives (12 + 0) * 4 = 48,
                                // or 52 with padding.
                                this.frameLength = (this.bitrate * 12 / this.samplingRate + padding_bit) * 4;
                            } else if (id == 3) {
                                if (layer == 2) {
                                    this.bitrate = BitrateTables.bitratesV1L2[bitrate_index - 1];
                                } else {
                                    this.bitrate = BitrateTables.bitratesV1L3[bitrate_index - 1];
                                }

                                // Integer division truncates before padding is added; a bitrate of
                                // 128000 at 44100 Hz gives 18432000 / 44100 = 417, or 418 with
                                // padding.
                                this.frameLength = this.bitrate * 144 / this.samplingRate + padding_bit;
                            } else {
                                // Ids 0 and 2 share one table for layers 1 and 2, and layer 1 uses
                                // half the multiplier (72 instead of 144).
                                this.bitrate = BitrateTables.bitratesV2L23[bitrate_index - 1];
                                if (layer == 1) {
                                    this.frameLength = this.bitrate * 72 / this.samplingRate + padding_bit;
                                } else {
                                    this.frameLength = this.bitrate * 144 / this.samplingRate + padding_bit;
                                }
                            }

                            // Mode bits 6 and 7 both set mean one channel; every other mode counts
                            // as two.
                            this.channels = ((headerstring >> 6) & 3) == 3 ? 1 : 2;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

            return result;
        }

        // Reached only when the top-bit mask test fails.
        return result;
    }

    /** Cached frame length, in bytes. */
    public int frameLength;

    /**
     * Returns the length of the frame represented by this object, in number of
     * bytes.
     */
    @Override
    public Integer getFrameLength() {
        return this.frameLength;
    }

    /**
     * Set by parseHeader from layer and id to 384, 576 or 1152.
     */
    public int samplesPerFrame;

    /**
     * Returns the number of samples in one frame.
     */
    @Override
    public int getSamplesPerFrame() {
        return this.samplesPerFrame;
    }

    public int channels;

    /**
     * Returns the number of channels in this frame (1 = mono, 2 = stereo).
     */
    @Override
    public int getChannels() {
        return this.channels;
    }

    @Override
    public  String getNameAt(int index) {
        return null;
    }

    @Override
    public  String getDescriptionAt(int index) {
        return null;
    }

    @Override
    public  Integer getOffsetAt(int index) {
        return null;
    }

    @Override
    public  String getModeName(int index) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Integer getTotal() {
        return null;
    }

    @Override
    public Boolean isActiveAt(int index) {
        return null;
    }

    @Override
    public Boolean isVisibleAt(int index) {
        return null;
    }
}
