package linereader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads '\n'-terminated lines from an InputStream. Line terminators
 * are LF ({@code \n}) or CR LF ({@code \r\n}). Only the charset
 * {@link Charsets#SUPPORTED} is accepted.
 */
public class LineReader implements Closeable {

    /** The InputStream to read from. */
    public final InputStream in;

    /** The buffer containing bytes read from {@code in}. */
    public byte[] buf;

    /** Next byte in {@code buf} to read. */
    public int pos;

    /** Points immediately beyond the last byte in {@code buf}. */
    public int end;

    /** Charset used to convert bytes to characters. */
    public final Charset charset;

    /**
     * Constructs a new {@code LineReader}.
     *
     * @param in the {@code InputStream} to read from.
     * @param charset the {@code Charset}.
     * @throws NullPointerException if {@code in} or {@code charset} is {@code null}.
     */
    public LineReader(InputStream in, Charset charset) {
        // Default read buffer is 8192 bytes.
        this(in, 8192, charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified buffer size.
     *
     * @param in the InputStream to read from.
     * @param size the length of the read buffer.
     * @param charset the {@code Charset}
     * @throws IllegalArgumentException if {@code size < 0} or the charset is not supported.
     * @throws NullPointerException if {@code in} or {@code charset} is {@code null}.
     */
    public LineReader(InputStream in, int size, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (size < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only a charset equal to StandardCharsets.US_ASCII is accepted; any other throws
        // IllegalArgumentException.
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buf = new byte[size];
    }

    /**
     * Closes the reader by closing the source stream. Once the reader has
     * been closed, further read attempts will throw an IOException. Closing
     * a previously closed reader has no effect.
     *
     * @throws IOException if the source stream cannot be closed.
     */
    @Override
    public void close() throws IOException {
        // Locks on the source stream, the same lock readLine takes. A null buf marks the reader as
        // closed, so a second close skips in.close().
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input.
     * @throws IOException for errors reading the underlying stream.
     */
    public String readLine() throws IOException {
        // Reads hold the stream's lock, so concurrent readers never interleave partial lines.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            // Though it's an error to read after an exception, we will let {@code fill()}
            // throw again if that happens; thus we need to handle end == -1 as well as end == pos.
            if (pos >= end) {
                // At end of stream fill() throws EOFException, so readLine never returns null.
                fill();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // A CR is stripped only when it sits inside the current line. For "ab\r\n" at
                    // pos 0, the LF is at 3, lineEnd is 2, the result is "ab" and pos becomes 4.
                    // An LF at pos gives "".
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    // The String constructor takes the charset name and may throw
                    // UnsupportedEncodingException.
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {

                @Override
                public String toString() {
                    // A CR that ended the previous chunk is stripped here. If one fill ends with
                    // "x\r" and the next starts with "\n", the LF is at pos, nothing more is
                    // written, and the trailing CR is dropped.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                // The rest of the buffer is copied out before refilling, because fill() overwrites
                // from index 0.
                out.write(buf, pos, end - pos);
                // Mark unfilled.
                end = -1;
                // end is -1 while this runs, so a throwing fill leaves hasUnterminatedLine() true and
                // the next readLine retries fill(). An unterminated last line is not returned;
                // EOFException propagates.
                fill();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * Reads new input data into the buffer. Call only with pos == end or end == -1,
     * depending on the desired outcome if the function throws.
     */
    public final void fill() throws IOException {
        // read may return fewer bytes than buf.length. pos and end change only when it returns
        // data.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Returns true if the end of the stream was reached inside a line.
     *
     * @return true when readLine met the end of the stream after the start of a line, false
     *         otherwise.
     */
    public boolean hasUnterminatedLine() {
        // end is -1 only after a fill inside readLine's continuation loop threw. An end of stream
        // met at the start of readLine leaves end unchanged.
        return end == -1;
    }

}
