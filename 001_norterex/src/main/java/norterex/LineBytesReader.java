/*
 * Splits a byte stream into lines, each returned with its terminator bytes. A one-byte pushback
 * lets a lone carriage return end a line without losing the byte that follows it.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.jetbrains.annotations.Nullable;

public class LineBytesReader implements AutoCloseable {
    private final PushbackInputStream reader;

    public LineBytesReader(InputStream stream) {
        this.reader = new PushbackInputStream(FileUtils2.buffered(stream), 1);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    public @Nullable byte[] readLine() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(128);
        // Input "a\rb\n" yields "a\r", then "b\n", then null; a "\r\n" pair falls through to the
        // shared write and stays together as one terminator.
        for (int i = reader.read(); i != -1; i = reader.read()) {
            if (i == '\r') {
                out.write(i);
                i = reader.read();
                if (i == -1) {
                    break;
                }
                else if (i != '\n') {
                    reader.unread(i);
                    break;
                }
            }
            out.write(i);
            if (i == '\n') {
                break;
            }
        }
        byte[] result = out.toByteArray();
        // Null marks the end of the stream, because any line that was read holds at least one
        // byte.
        return result.length > 0 ? result : null;
    }
}
