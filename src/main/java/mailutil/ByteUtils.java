package mailutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte类型与Byte数组工具类
 */
public class ByteUtils {
	public static byte[] readAll(InputStream is) throws IOException {
		// For a ByteArrayInputStream, available() is exactly the remaining byte count, so one read
		// takes everything.
		if (is instanceof ByteArrayInputStream){
			int available = is.available();
			byte[] buf = new byte[available];
			is.read(buf, 0, available);
			return buf;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readBytes = 0;
		// Copies 1024-byte chunks until read returns -1.
		while (true) {
			readBytes = is.read(buf, 0, buf.length);
			if (readBytes == -1) {
				break;
			}
			bos.write(buf, 0, readBytes);
		}
		return bos.toByteArray();
	}
	
	public static byte[] toBytes(String s) {
		char[] sc = s.toCharArray();
		byte[] b = new byte[sc.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) sc[i];
		return b;
	}

	/**
	 * Parse the specified byte sub-array as a signed integer in the specified
	 * radix. The range of acceptable characters includes the digits 0-9 and
	 * a-z.
	 * 
	 * @param b
	 *            The byte array
	 * @param start
	 *            The starting position in the byte array
	 * @param end
	 *            The ending position
	 * @param radix
	 *            The radix
	 * @exception NumberFormatException
	 *                if the byte array does not contain a parsable integer
	 */
	public static int parseInt(byte[] b, int start, int end, int radix)
			throws NumberFormatException {
		// A null array is reported as NumberFormatException, not NullPointerException.
		if (b == null)
			throw new NumberFormatException("null");

		int result = 0;
		boolean negative = false;
		int i = start;
		int limit;
		int multmin;
		int digit;

		// An empty range (end <= start) is rejected.
		if (end > start) {
			if (b[i] == '-') {
				negative = true;
				// Digits are accumulated as a negative number. Negatives may reach MIN_VALUE;
				// positives stop at -MAX_VALUE so negating stays in range.
				limit = Integer.MIN_VALUE;
				i++;
			} else {
				limit = -Integer.MAX_VALUE;
			}
			// Catches overflow before multiplying. For radix 10 with no sign, limit is -2147483647
			// and multmin is -214748364.
			multmin = limit / radix;
			if (i < end) {
				// A '+' sign is not accepted: Character.digit returns -1 for it.
				digit = Character.digit((char) b[i++], radix);
				if (digit < 0) {
					throw new NumberFormatException("illegal number: "
							+ toAsciiString(b, start, end));
				} else {
					result = -digit;
				}
			}
			while (i < end) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit((char) b[i++], radix);
				if (digit < 0) {
					throw new NumberFormatException("illegal number");
				}
				if (result < multmin) {
					throw new NumberFormatException("illegal number");
				}
				result *= radix;
				// Checks that subtracting digit will not pass limit.
				if (result < limit + digit) {
					throw new NumberFormatException("illegal number");
				}
				result -= digit;
			}
		} else {
			throw new NumberFormatException("illegal number");
		}

		if (negative) {
			// A lone "-" consumed no digit and is rejected.
			if (i > start + 1) {
				return result;
			} else { /* Only got "-" */
				throw new NumberFormatException("illegal number");
			}
		} else {
			// For example, "7f" in radix 16 gives 127 and "-128" in radix 10 gives -128.
			return -result;
		}
	}

	/**
	 * Convert a byte subarray to a String. NoException is thrown if b
	 * contains non ascii-characters.
	 * 
	 * @param b
	 *            The byte array
	 * @param start
	 *            The starting position in the byte array
	 * @param end
	 *            The ending position
	 */
	public static String toAsciiString(byte[] b, int start, int end) {
		// Each byte maps to the char with the same unsigned value, 0 to 255.
		int count = end - start;
		char dst[] = new char[count];
		int dp = 0;
		while (dp < count)
			dst[dp++] = (char) (b[start++] & 0xff);
		return new String(dst);
	}
}
