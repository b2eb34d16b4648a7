/*
 * Byte-array stream over a window of its buffer that can hand out new streams for sub-ranges
 * measured from the window's start, and reports the unread byte count as count minus pos.
 */
package w3;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import v3.RangeReadable;

/**
 * ByteArrayInputStream that can be sliced into sub-ranges of its buffer.
 */
public class RangeByteStream extends ByteArrayInputStream implements RangeReadable {


    /**
     * Window start within buf; slice adds it to start.
     */
    public int offset = 0;

    public RangeByteStream(byte[] buf) {
        super(buf);
    }

    public RangeByteStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
        this.offset = offset;
    }

    @Override
    public InputStream slice(long start, long end) {
        if (start < 0) {
            throw new IllegalArgumentException("start < 0");
        }
        if (end == -1) {
            // With offset 10 and length 20, count is 30, so end becomes 20.
            end = count - offset;
        }
        return new RangeByteStream(buf, offset + (int) start, (int) (end - start));
    }

    @Override
    public long getRemaining() {
        return count - pos;
    }
}
