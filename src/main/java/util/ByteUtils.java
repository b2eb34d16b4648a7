/*
 * Provides small byte helpers: comparing ranges of two arrays, checking offset and count bounds,
 * rethrowing any throwable unchecked, and reversing byte order in ints and shorts.
 */
package util;

import java.nio.charset.Charset;

public final class ByteUtils {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * There is no bounds check, so an out-of-range index throws ArrayIndexOutOfBoundsException,
     * and a byteCount of 0 returns true.
     */
    public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either one is, and size - offset < byteCount
        // avoids the overflow of offset + byteCount; size 10, offset 8 and count 3 gives 2 < 3,
        // which throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    // Rethrows any throwable without having to declare it.
    public static void sneakyThrow(Throwable t) {
        // With T inferred as Error, the compiler sees an unchecked throw, so a checked exception
        // passes through without a throws clause.
        ByteUtils.<Error>throwAs(t);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void throwAs(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Moves each byte to the mirrored position, so 0x12345678 becomes 0x78563412; >>> keeps the
     * top byte from sign-extending.
     */
    public static int reverseBytesInt(int i) {
        return (i & 0xff) << 24
                | (i & 0xff00) << 8
                | (i & 0xff0000) >>> 8
                | (i & 0xff000000) >>> 24;
    }

    public static short reverseBytesShort(short s) {
        // Masking to 16 bits before shifting stops sign extension, so 0x1234 becomes 0x3412.
        int i = s & 0xffff;
        return (short) ((i & 0xff) << 8 | ((i & 0xff00) >>> 8));
    }
}
