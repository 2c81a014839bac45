/*
 * Reads text lines from a byte stream through its own buffer. Lines end at LF, and a CR right
 * before it is dropped. A line that crosses a buffer refill is gathered in a
 * ByteArrayOutputStream. All reads and close synchronize on the stream, and a null buffer marks
 * the reader as closed. Only Encodings.SUPPORTED_CHARSET is accepted.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * @ClassName: LineReader
 */
public class LineReader implements Closeable {
    private final InputStream in;

    private final Charset charset;

    private byte[] buf;

    /**
     * Unread bytes are buf[pos, limit); fill resets both.
     */
    private int pos;

    private int limit;

    public LineReader(final InputStream in, final Charset charset) {
        // Uses a default buffer of 8192 bytes.
        this(in, 8192, charset);
    }

    /**
     * 创建按行读取输入流的读取器
     *
     * @param in
     * @param capacity
     * @param charset
     */
    public LineReader(final InputStream in, final int capacity, final Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        if (!charset.equals(Encodings.SUPPORTED_CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    /**
     * 关闭流对象
     */
    @Override
    public void close() throws IOException {
        // A second close does nothing, because the buffer is already null.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    public String readLine() throws IOException {
        synchronized (in) {
            // Read more data if we are at the end of the buffered data.
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // fill throws EOFException at end of stream, so reading past the last line throws
            // instead of returning null.
            if (pos >= limit) {
                fill();
            }

            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != limit; ++i) {
                if (buf[i] == '\n') {
                    // The i != pos check keeps the look-back inside the current line: "ab\r\n"
                    // gives "ab", and a bare "\n" at pos gives an empty string.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    final String res = (new String(buf, pos, lineEnd - pos, charset.name()));
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(limit - pos + 80) {
                @Override
                public String toString() {
                    // Here buf and count are the output stream's own fields. Trimming a final CR
                    // handles a CR at the end of one fill with its LF at the start of the next:
                    // "ab\r" is collected, the LF is found at i == pos, and "ab" is returned.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                // The rest of the buffer is copied out before fill overwrites it.
                out.write(buf, pos, limit - pos);
                // Mark unterminated line in case fill throws EOFException or IOException.
                limit = -1;
                // If the stream ends here, the EOFException propagates and the bytes gathered in
                // out are not returned.
                fill();
                for (int i = pos; i != limit; ++i) {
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

    private void fill() throws IOException {
        // Always refills from the start of the buffer, reading up to its full length.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = result;
    }
}
