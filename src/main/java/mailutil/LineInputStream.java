/*
 * Reads single-byte characters into a char buffer that is kept between calls, ending a line at LF,
 * CR, CRLF or CR CR LF. After a CR it reads ahead, and bytes that are not part of the terminator
 * go back with mark/reset or a PushbackInputStream.
 */
package mailutil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * 按行读取 InputStream 的子类, 行以 LF、CR 或 CRLF 结尾. 每个字节按一个字符处理, 不支持多字节字符集.
 */
public class LineInputStream extends FilterInputStream {

	public char[] buffer = null;
	public static int maxBufferSize = 1024 * 1024;

	public LineInputStream(InputStream in) {
		super(in);
	}

	/**
	 * 读取一行, 结果不含行尾; 流已结束且没有数据时返回 null.
	 */
	public String readLine() throws IOException {
		char[] localBuffer = this.buffer;
		if (localBuffer == null) {
			localBuffer = new char[128];
			this.buffer = localBuffer;
		}

		int index = 0;
		int len = localBuffer.length;
		int cin = 0;

		do {
			cin = this.in.read();
			// The LF itself is never stored; end of stream also ends the line.
			if (cin == -1 || cin == '\n') {
				break;
			}

			if (cin == '\r') {
				int c2;
				boolean twoCRs = false;

				if (this.in.markSupported()) {
					this.in.mark(2);
				}

				c2 = this.in.read();
				if (c2 == '\r') {
					twoCRs = true;
					// CR CR LF is consumed as one terminator; otherwise both looked-at bytes must
					// be returned.
					c2 = this.in.read();
				}
				if (c2 != '\n') {
					if (this.in.markSupported()) {
						this.in.reset();
					} else {
						if (!(this.in instanceof PushbackInputStream)) {
							// The wrapper replaces in for all later reads, so pushed-back bytes
							// reach the next call.
							this.in = new PushbackInputStream(this.in, 2);
						}
						if (c2 != -1) {
							((PushbackInputStream) this.in).unread(c2);
						}
						if (twoCRs) {
							((PushbackInputStream) this.in).unread('\r');
						}
					}
				}
				break;
			}

			--len;
			// dynamically resize larger buffers up to maxBufferSize
			if (len < 0) {
				if (localBuffer.length < maxBufferSize) {
					// Doubles while below maxBufferSize (128, 256, ...); at or above it grows by
					// maxBufferSize each time.
					localBuffer = new char[2 * localBuffer.length];
				} else {
					localBuffer = new char[maxBufferSize
							+ localBuffer.length];
				}
				len = localBuffer.length - index - 1;
				System.arraycopy(this.buffer, 0, localBuffer, 0, index);
				this.buffer = localBuffer;
			}
			localBuffer[index++] = (char) cin;

		} while (true);

		// Null only when end of stream comes before any byte; an empty line ending in LF gives "".
		if ((cin == -1) && (index == 0)) {
			return null;
		}

		return String.copyValueOf(localBuffer, 0, index);
	}
}
