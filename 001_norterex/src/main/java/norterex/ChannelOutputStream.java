/*
 * Writes byte arrays to a WritableByteChannel through an 8 KiB staging buffer, blocking the caller
 * until every byte has been accepted; closing leaves the channel open.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

// Output stream on top of a channel; write() keeps writing until all data from the byte[] has actually been
// written to the channel.
public class ChannelOutputStream extends OutputStream {
    private final byte[] singleByte = new byte[1];

    private final ByteBuffer buffer;
    private final WritableByteChannel channel;

    public ChannelOutputStream(@NotNull WritableByteChannel channel) {
        this(channel, 1024 * 8);
    }

    private ChannelOutputStream(@NotNull WritableByteChannel channel, int bufferSize) {
        Assertions.check(bufferSize > 0);

        this.channel = channel;
        this.buffer = ByteBuffer.allocate(bufferSize);
    }

    @Override
    public void write(int b) throws IOException {
        this.singleByte[0] = (byte)b;
        write(this.singleByte);
    }

    @Override
    public void write(@NotNull byte[] bytes, int off, int len) throws IOException {
        while (len > 0) {
            // Data is staged in chunks no larger than the buffer; e.g. 20000 bytes go out as 8192,
            // 8192 and 3616.
            int wlen = Math.min(len, this.buffer.capacity());

            this.buffer.put(bytes, off, wlen);
            off += wlen;
            len -= wlen;

            this.buffer.flip();
            if (this.buffer.hasRemaining()) {
                do {
                    this.channel.write(this.buffer);

                    if (this.buffer.hasRemaining()) {
                        // A channel may accept only part of the buffer, as a non-blocking one can;
                        // pausing 5 ms before retrying avoids a busy spin.
                        ThreadUtils.sleepMillis(5);
                    }
                } while (this.buffer.hasRemaining());
            }
            // Reset position and limit so the next chunk is put from index 0.
            this.buffer.clear();
        }


    }

    @Override
    public void close() {
        // Ignored.
    }
}
