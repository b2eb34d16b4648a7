/*
 * Base64 output stream given Integer.MAX_VALUE as line length; encodedLength rounds up to whole
 * 4-character groups, so 4 bytes give 8.
 */
package mailutil;

import com.sun.mail.util.BASE64EncoderStream;

import java.io.OutputStream;

public class Base64Encoder extends BASE64EncoderStream {

	public Base64Encoder(OutputStream outStream) {
		super(outStream, Integer.MAX_VALUE);
	}

	public static int encodedLength(byte[] data) {
		return ((data.length + 2) / 3) * 4;
	}
}
