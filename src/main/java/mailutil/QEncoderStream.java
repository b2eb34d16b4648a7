package mailutil;

import com.sun.mail.util.QPEncoderStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements the <i>Q</i> encoding algorithm
 * defined in RFC-2047.
 */
public class QEncoderStream extends QPEncoderStream {

    /**
     * The characters that must be hex-escaped besides control and 8-bit bytes.
     */
    public String specials; // Encoding Specials

    /**
     * TEXT_SPECIALS is used when encodingWord is false; PHRASE_SPECIALS when it is true.
     */
    public static String TEXT_SPECIALS = "=_?";
    public static String PHRASE_SPECIALS = "=_?\"#$%&'(),.:;<>@[\\]^`{|}~";

    /**
     * Create a Q encoder that encodes the specified output stream.
     *
     * @param out    the output stream
     * @param encodingWord true if encoding a word
     */
    public QEncoderStream(OutputStream out, boolean encodingWord) {
        // A line length of Integer.MAX_VALUE means no soft line breaks are inserted.
        super(out, Integer.MAX_VALUE);        // MAX_INT just a big number

        specials = encodingWord ? PHRASE_SPECIALS : TEXT_SPECIALS;
    }

    /**
     * Encode the given byte into the output stream using the
     * <i>Q</i> encoding rules defined in RFC-2047.
     *
     * @param	c	the byte to encode
     */
    @Override
    public void write(int c) throws IOException {
    	// Masks sign-extended input, so -1 becomes 255.
    	c = c & 0xff;	// better be unsigned !
        // A literal '_' is in both special sets, so it is escaped and a bare '_' always means
        // space.
        if (c == ' ') { 	// Replace space with '_'
            output('_', false);
        } else if (c < 040 || c >= 0177 || // Encoded in Hex
			specials.indexOf(c) >= 0) {	 
            // Controls below 0x20, DEL and above, and specials each take three bytes, "=XX".
            output(c, true);
        } else {			//  Straight thru
            output(c, false);
        }
    }

    /**
     * Returns the number of bytes that would be generated from encoding
     * the given byte array.
     */
    public static int encodedLength(byte[] b, boolean encodingWord) {
	// Must follow the same rules as write. For example, "a b=" with TEXT_SPECIALS gives 1+1+1+3 =
	// 6.
	String specials = encodingWord ? PHRASE_SPECIALS : TEXT_SPECIALS;
	int len = 0;
	for (int i = 0; i < b.length; i++) {
	    int c = b[i] & 0xff;
	    // A space counts as one byte because it becomes '_'.
	    if (c < 040 || c >= 0177 || specials.indexOf(c) >= 0)
		len += 3;
	    else
		len++;
	}
	return len;
    }
}
