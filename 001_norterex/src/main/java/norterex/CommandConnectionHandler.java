/*
 * Serves one accepted command connection. It reads a command name line, finds that name among the
 * given commands, and lets the match read its own parameters. It then writes back a counted list
 * of lines and drains input until the peer closes. The socket is closed in every case, and I/O
 * errors are logged rather than thrown.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommandConnectionHandler extends SafeRunnable {
  public CommandConnectionHandler(@NotNull final SocketChannel channel, @NotNull final List<ParamsSource> commands) {
    this.channel = channel;
    this.commands = commands;
  }

  @Override
  protected void runTask() {
    try {
      try {
        // Non-blocking mode makes reads return 0 instead of waiting, and both ChannelInputStream
        // and drainInput handle that by polling with short sleeps.
        channel.configureBlocking(false);
        final InputStream in = wrapAsStream(channel);
        final String name = SocketUtils.readLine(in);
        final ParamsSource command = findCommand(name);
        if (command != null) {
          ParamsSource.log.info("Received command '" + name + "'");
          // The command gets both the raw channel and the stream. The stream reads one byte at a
          // time, so nothing after the name line is buffered away from the command.
          writeResponse(command.readParams(channel, in));
        } else {
          ParamsSource.log.warn("Ignoring not (yet) known command '" + name + "'");
        }
        // This also runs for unknown commands, so the channel is closed only after the peer has
        // shut down its side.
        drainInput();
      } finally {
        FileUtils2.closeQuietly(channel);
      }
    }
    catch (final IOException e) {
      ParamsSource.log.warn("error processing command", e);
    }
  }

  @Nullable
  private ParamsSource findCommand(final String name) {
    for (final ParamsSource command : commands) {
      if (command.getName().equals(name)) {
        return command;
      }
    }
    return null;
  }

  /**
   * Reads and discards the remaining input until the peer closes the channel.
   */
  private void drainInput() {
    final ByteBuffer buffer = ByteBuffer.allocate(1);
    try {
      while (channel.read(buffer) >= 0) {
        buffer.clear();
        ThreadUtils.sleepSeconds(0.1);
      }
    }
    catch (final IOException ignored) {
    }
  }

  /**
   * The reply is the line count followed by each line, all newline-terminated UTF-8, and a null
   * list is sent as count 0. For example, the list ["ok"] reaches the peer as "1\nok\n".
   */
  private void writeResponse(final List<String> res) throws IOException {
    final OutputStreamWriter writer = new OutputStreamWriter(new ChannelOutputStream(channel), StandardCharsets.UTF_8);
    try {
      if (res != null) {
        writer.write(res.size() + "\n");
        for (final String line : res) {
          if (ParamsSource.log.isTraceEnabled()) {
            ParamsSource.log.trace("Out: " + line);
          }
          writer.write(line);
          writer.write("\n");
        }
      } else {
        writer.write("0\n");
      }
    } finally {
      writer.flush();
    }
  }

  @NotNull
  private static InputStream wrapAsStream(final ReadableByteChannel channel) {
    return new ChannelInputStream(channel);
  }

  private final SocketChannel channel;
  private final List<ParamsSource> commands;
}
