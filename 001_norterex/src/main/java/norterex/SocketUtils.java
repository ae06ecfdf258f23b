/*
 * Helpers for the line-based localhost command protocol. A client request sends escaped
 * single-byte lines, then reads back a count line followed by that many lines, while the server
 * side reads and unescapes lines byte by byte from a stream. The class also binds the first free
 * loopback port, copies between streams and channels, and shows an error dialog and exits when no
 * local port can be created.
 */
package norterex;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SocketUtils {
  private static final Logger2 log = Log.getLogger("sc.server");

  /**
   * Sends first and then lines, and half-closes the output. It fails if fewer than minLines lines
   * come back.
   */
  public static List<String> request(final int port, final String first, final int minLines, final String ... lines) throws IOException {
    return requestWithShutdown(port, first, minLines, true, lines);
  }

  public static List<String> requestWithShutdown(final int port, final String first, final int minLines, final boolean shutdown, final String ... lines)
          throws IOException {
    final Socket socket = SocketUtils.connect(port);
    try {
      final OutputStream out = socket.getOutputStream();
      try {
        SocketUtils.writeLine(first, out);
        for (final String line : lines) {
          SocketUtils.writeLine(line, out);
        }
        out.flush();
        // Half-closing lets the server's drain loop end. With shutdown false, the server keeps
        // draining until this socket is closed below.
        if (shutdown) {
          socket.shutdownOutput();
        }

        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        try {
          final List<String> res = new ArrayList<>();
          final String strCount = in.readLine();
          if (strCount == null) {
            throw new IOException("Protocol error: invalid line count (null)");
          }
          final int lineCount;
          try {
            lineCount = Integer.parseInt(strCount);
          }
          catch (final NumberFormatException e) {
            throw new IOException("Protocol error: invalid line count (" + e.getMessage() + ")");
          }
          // For example, the reply "0" with minLines 1 fails here, which is how sendCommandOk
          // rejects an empty reply.
          if (lineCount < minLines) {
            throw new IOException("Protocol error: less lines (" + lineCount + ") than expected (" + minLines + ")");
          }
          for (int i = 0; i<lineCount;i++) {
            res.add(Assertions.requireNotNull(in.readLine()));
          }
          return res;
        } finally {
          FileUtils2.closeQuietly(in);
        }
      } finally {
        FileUtils2.closeQuietly(out);
      }
    }
    finally {
      FileUtils2.closeQuietly(socket);
    }
  }

  public static Socket connect(final int port) throws IOException {
    return new Socket("127.0.0.1", port);
  }

  /**
   * Escapes the line so it holds no newline, then writes each char as one byte. The assertion
   * requires every escaped char to be at most 0xFF.
   */
  public static void writeLine(final String line, final OutputStream out) throws IOException {
      final String messsage = StringEscapes.escape(line, false);
      Assertions.assertTrue(!StringUtils.containsChar(messsage, '\n'));
      log.info("sending string " + messsage);
      for (int i = 0, messageLength = messsage.length(); i < messageLength; i++) {
        final char c = messsage.charAt(i);
        Assertions.assertTrue((c & 0xff) == c);
        // each char is written as a single byte
        out.write(c);
      }
      out.write('\n');

  }

  public static void pipe(@NotNull final InputStream in, @NotNull final OutputStream out) throws IOException {
    pipeUntil(in, out, null);
  }

  /**
   * Copies until end of stream or until cancelFlag is set. The flag is checked only after a chunk
   * has been written, so while no data arrives the loop just keeps polling every 10 ms.
   */
  public static void copyChannel(@NotNull final ReadableByteChannel in, @NotNull final OutputStream out, final BooleanFlag cancelFlag) throws IOException {
    final ByteBuffer buffer = ByteBuffer.allocate(1024);
    while (true) {
      final int count = in.read(buffer);
      if (count < 0) {
        break;
      }
      if (count == 0) {
        ThreadUtils.sleepSeconds(0.01);
        continue;
      }
      buffer.flip();
      for (int i = 0;i<count;i++) {
        out.write(buffer.get());
      }
      out.flush();
      buffer.clear();
      if (cancelFlag.getValueSynchronized()) {
        break;
      }
    }
  }

  /**
   * Returns true only when the first reply line is exactly "ok". Any I/O or protocol error is
   * logged and gives false.
   */
  public static boolean sendCommandOk(final int port, final String command, final String ... params) {
    List<String> res;
    try {
      res = SocketUtils.request(port, command, 1, params);
    } catch (final IOException e) {
      log.error(e.getMessage(), e);
      return false;
    }
    return res.getFirst().equals("ok");
  }

  public static ServerSocketChannel bindFreePort(final int firstPort) throws IOException {
    IOException first = null;
    for (int port = firstPort; port < 65535; port++) {
      try {
        final ServerSocketChannel channel = ServerSocketChannel.open();
        channel.socket().bind(new InetSocketAddress("127.0.0.1", port), 50);
        return channel;
      } catch (final IOException e) {
        if (first == null) {
          first = e;
        }
      }
    }
    Assertions.requireNotNull(first);
    throw new IOException("Can't find free local port: " + first);
  }

  /**
   * Reads a single newline-terminated line and unescapes it; used by readInt, readLong and readBoolean.
   */
  @NotNull
  public static String readLine(@NotNull final InputStream in) throws IOException {
    final StringBuilder sb = new StringBuilder();
    while (true) {
      // Each byte becomes one char, the reverse of writeLine's one-byte-per-char encoding. End of
      // stream before a newline is an error, so the last line must end with a newline.
      final int n = in.read();
      if (n < 0) {
        throw new EOFException("Unexpected end of stream");
      }
      if (n == '\n') {
        break;
      }
      sb.append((char)n);
    }
    return StringEscapes.unescape(sb.toString());
  }

  public static int readInt(@NotNull final InputStream in) throws IOException {
    final String sInt = readLine(in);
    try {
      return Integer.parseInt(sInt);
    }
    catch (final NumberFormatException e) {
      throw new IOException("invalid int " + sInt, e);
    }
  }

  public static long readLong(@NotNull final InputStream in) throws IOException {
    final String sLong = readLine(in);
    try {
      return Long.parseLong(sLong);
    }
    catch (final NumberFormatException e) {
      throw new IOException("invalid long " + sLong, e);
    }
  }

  public static boolean readBoolean(@NotNull final InputStream in) throws IOException {
    final String sBoolean = readLine(in);
    try {
      // Any text other than "true", in any letter case, reads as false.
      return Boolean.valueOf(sBoolean);
    }
    catch (final NumberFormatException e) {
      throw new IOException("invalid long " + sBoolean, e);
    }
  }

  /**
   * Builds an error dialog naming the app through BlockingLoader, then disposes the display and
   * exits the JVM with status 1.
   */
  public static void exitOnPortFailure() {

    BlockingLoader.getState(() -> {
      final MessageDialog2 dialog = MessageDialog2.error(
              "scServerUtilsFailedCreateLocalPort",
              AppInfo.getName(),
              AppInfo.getName() + " failed to create a local port.",
              "Please check your system's network settings and permissions.",
              true,
              DisplayManager.getPlatformHelper().getRootScope()
      );
      dialog.setTitle3("Exit");
      return dialog;
    });
    DisplayManager.disposeDisplay();
    System.exit(1);
  }

  /**
   * With canceled null, it copies until end of stream. Otherwise, whenever one or fewer bytes are
   * available it sleeps 100 ms instead of reading, and it stops only when canceled[0] is set,
   * which it checks under that array's lock.
   */
  private static void pipeUntil(@NotNull final InputStream in, @NotNull final OutputStream out, final boolean[] canceled) throws IOException {
    final byte[] buffer = new byte[1024];
    while (true) {
      final int avail = in.available();
      if (avail > 1) {
        final int readcount = in.read(buffer, 0, Math.min(avail,  buffer.length));
        out.write(buffer, 0, readcount);
        out.flush();
      } else {
        if (canceled != null) {
          synchronized (canceled) {
            if (canceled[0]) {
              break;
            }
          }
          ThreadUtils.sleepSeconds(0.1);
        } else {
          final int ch = in.read();
          if (ch == -1) {
            break;
          }
          out.write(ch);
          out.flush();
        }
      }
    }
  }
}
