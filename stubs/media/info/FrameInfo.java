package media.info;

import java.util.List;

/**
 * Stand-in for the R8-merged ExoPlayer interface that decoder.header.MpegFrameHeader (a copy of
 * MpegAudioUtil.Header) implements; no public counterpart. It declares exactly the members that
 * the header overrides: the parsed frame fields, and indexed lookups that the header answers with
 * null.
 */
public interface FrameInfo {
    int getVersion();

    int getSamplingRate();

    List getTables();

    int getBitrate();

    Integer getFrameLength();

    int getSamplesPerFrame();

    int getChannels();

    Integer getSizeAt(int index);

    Integer getCount();

    Integer getValueAt(int index);

    String getLabelAt(int index);

    Integer getBitrateAt(int index);

    Boolean isOptionAt(int index);

    Boolean hasFlagAt(int index);

    Boolean isSupportedAt(int index);

    Boolean isEnabledAt(int index);

    String getNameAt(int index);

    String getDescriptionAt(int index);

    Integer getOffsetAt(int index);

    String getModeName(int index);

    String getTitle();

    Integer getTotal();

    Boolean isActiveAt(int index);

    Boolean isVisibleAt(int index);
}
