package mailutil;

import com.sun.mail.util.DecodingException;
import com.sun.mail.util.QPDecoderStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements the <i>Q</i> decoding algorithm defined in RFC-2047
 * for RFC-822 ascii text.
 */
public class QDecoderStream extends QPDecoderStream {

    /**
     * Create a Q decoder that decodes the specified input stream.
     *
     * @param in    the input stream
     */
    public QDecoderStream(InputStream in) {
	super(in);
    }

    /**
     * Read the next decoded byte from this input stream. If an
     * underscore ("_") is encountered, a space (" ") is returned. If an
     * equals sign ("=") is encountered, the next two bytes are read and
     * converted into a byte as a 2 digit hexidecimal number. Otherwise
     * the next byte is returned directly.
     * @return the next decoded byte
     * @exception IOException if an i/o error occurs
     */

    @Override
    public int read() throws IOException {
	// -1 at end of stream is passed through unchanged.
	int c = in.read();
	if (c == '_') {
		return ' ';
	} else if (c == '=') {
	    // End of stream here stores 0xFF, which is not a hex digit, so parsing fails.
	    ba[0] = (byte) in.read();
	    ba[1] = (byte) in.read();
		
	    try {
		// For example, "=3D" decodes to 0x3D (61). Lowercase hex digits are also accepted.
		return ByteUtils.parseInt(ba, 0, 2, 16);
	    } catch (NumberFormatException ex) {
		// Malformed escapes surface as DecodingException, an IOException subtype.
		throw new DecodingException(
				"QDecoder: Error in QP stream " + ex.getMessage());
	    }
	} else {
	    return c;
	}
	
    }
}
