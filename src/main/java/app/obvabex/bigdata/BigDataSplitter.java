/*
 * Splits the first length bytes of a buffer into fixed-size frames and counts how many loss-report
 * blocks those frames span.
 */
package app.obvabex.bigdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a big-data burst into frames of FRAME_SIZE bytes, each written as one GATT packet. The
 * remote reports lost frames in blocks of FRAMES_PER_BLOCK (one bit per frame in an 8-byte
 * bitmap), so maxPacketCount is the number of such blocks.
 */
public final class BigDataSplitter {
    public static final int FRAME_SIZE = 16;
    public static final int FRAMES_PER_BLOCK = 64;

    /**
     * Indexed by frame number; the last frame may be shorter than FRAME_SIZE.
     */
    public final List<byte[]> frames = new ArrayList<>();
    public final int maxFrameCount;
    public final int maxPacketCount;

    public BigDataSplitter(byte[] data, int length) {
        // Example: length 1030 gives 65 frames, with the last one holding 1030 - 1024 = 6 bytes.
        for (int offset = 0; offset < length; offset += FRAME_SIZE) {
            frames.add(Arrays.copyOfRange(data, offset, Math.min(length, offset + FRAME_SIZE)));
        }
        maxFrameCount = frames.size();
        // Ceiling division: 65 frames give (65 + 63) / 64 = 2 blocks, and length 0 gives no frames
        // and 0 blocks.
        maxPacketCount = (maxFrameCount + FRAMES_PER_BLOCK - 1) / FRAMES_PER_BLOCK;
    }
}
