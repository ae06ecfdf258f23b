/*
 * Splits a byte stream into lines that end at CR, LF, CRLF or end of stream. Each line is added to
 * a LineList together with its byte offset in the input. Bytes collect in one growable buffer that
 * is reused for every line. With a terminator set, each line's own ending is replaced by it.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * First step to execute the diff algorithm is to split input text to separate lines
 */
final class LineSplitter
{
    /**
     * Starts at 8192 bytes by default and doubles whenever a line outgrows it; it never shrinks.
     */
    private byte[] buffer;
    private final byte[] terminator;

    public LineSplitter(byte[] terminator)
    {
        this(8192, terminator);
    }

    public LineSplitter(int bufferSize, byte[] terminator)
    {
        this.terminator = terminator;
        buffer = new byte[bufferSize];
    }

    /**
     * Splits the stream at CR, LF and CRLF and adds each line to the list.
     * If a terminator is set, a line's own line ending is replaced by it.
     */
    public void split(InputStream is, LineList ll) throws IOException
    {
        try (BufferedInputStream lis = new BufferedInputStream(is)) {
            // Holds the byte read ahead after a CR when that byte is not LF, so it starts the next
            // line instead of being lost; -1 means no byte is waiting.
            int pending = -1;
            // Counts input bytes before any terminator replacement, so each Line's offset is its
            // position in the original stream.
            int offset = 0;
            int lineLength = 0;
            int b;
            do {
                b = pending;
                if (b != -1) {
                    pending = -1;
                } else {
                    b = lis.read();
                }
                if (b != -1) {
                    appendByte(lineLength++, (byte) (b & 0xff));
                }
                switch (b) {
                    case '\r':
                        pending = lis.read();
                        if (pending == '\n') {
                            appendByte(lineLength++, (byte) (pending & 0xff));
                            pending = -1;
                        }
                        // a line ends at CR, LF, CRLF or the end of the stream
                    case -1:
                    case '\n':
                        // This check means empty input adds no lines and a final line ending adds
                        // no empty line, while a lone "\n" still yields an entry.
                        if (lineLength > 0) {
                            byte[] line;
                            if (terminator == null) {
                                line = new byte[lineLength];
                                // Copies out of the shared buffer, because the next line
                                // overwrites it.
                                System.arraycopy(buffer, 0, line, 0, lineLength);
                            } else {
                                int newLineLength = lineLength;
                                // Trace with terminator "\n" on "a\r\nb\rc": "a\r\n" loses two
                                // bytes and becomes "a\n" at offset 0. "b\r" becomes "b\n" at
                                // offset 3. "c" has no ending, so it gets no terminator and sits
                                // at offset 5.
                                if (lineLength >= 2 && buffer[lineLength - 2] == (byte)'\r' && buffer[lineLength - 1] == (byte)'\n') {
                                    newLineLength -= 2;
                                } else if (lineLength >= 1 && (buffer[lineLength - 1] == (byte)'\r' || buffer[lineLength - 1] == (byte)'\n')) {
                                    newLineLength -= 1;
                                }
                                boolean needsTerminator = lineLength != newLineLength;
                                line = new byte[newLineLength + (needsTerminator ? terminator.length : 0)];
                                System.arraycopy(buffer, 0, line, 0, newLineLength);
                                if (needsTerminator) {
                                    System.arraycopy(terminator, 0, line, newLineLength, terminator.length);
                                }
                            }
                            ll.add(new Line(offset, line));
                        }

                        offset += lineLength;
                        lineLength = 0;
                        break;
                    default:
                        break;
                }
            } while (b != -1);
        }
    }

    private void appendByte(int length, byte b) {
        if (length >= buffer.length) {
            // Growth is by doubling, so a 20000-byte line takes the buffer from 8192 to 16384 to
            // 32768.
            byte[] newBuffer = new byte[buffer.length*2];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
        buffer[length] = b;
    }
}
