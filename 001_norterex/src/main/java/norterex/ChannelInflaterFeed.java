/*
 * Feeds compressed input to an Inflater from a seekable channel through one reused heap buffer, 64
 * KiB by default. setChannel empties the buffer, setInput hands it to the inflater, and fill
 * refills it only once the inflater has drained it.
 */
package norterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.zip.Inflater;

public class ChannelInflaterFeed implements InflaterFeed {

  private final ByteBuffer buffer;
  private SeekableByteChannel channel;

  public ChannelInflaterFeed() {
    this(65536);
  }

  ChannelInflaterFeed(int bufferSize) {
    buffer = ByteBuffer.allocate(bufferSize);
  }

  @Override
  public void setInput(Inflater inflater) {
    inflater.setInput(buffer);
  }

  @Override
  public boolean fill(Inflater inflater) throws IOException {
    if (!buffer.hasRemaining()) {
      buffer.clear();
      channel.read(buffer);
      buffer.flip();
    }
    // Returns false once the channel is at end of stream and a read added nothing.
    return buffer.hasRemaining();
  }

  @Override
  public void skip(long n) {
    // ignore
  }

  public void setChannel(SeekableByteChannel channel) {
    this.channel = channel;
    // Clear then flip leaves position and limit at 0, so the next fill reads from the new channel
    // instead of reusing old bytes.
    buffer.clear();
    buffer.flip();
  }

}
