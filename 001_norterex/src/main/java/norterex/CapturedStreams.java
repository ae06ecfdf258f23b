/*
 * Hands a child process in-memory streams: output and error are written into the given byte
 * buffers and input is read from the given byte array, so the caller can read the results once the
 * process ends.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class CapturedStreams implements ProcessStreamsSource {
  final ByteArrayOutputStream stdout;
  final ByteArrayOutputStream stderr;
  final ByteArrayInputStream stdin;

  CapturedStreams(ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, ByteArrayInputStream stdin) {
    this.stdout = stdout;
    this.stderr = stderr;
    this.stdin = stdin;
  }

  @Override
  public OutputStream getStdout() {
    return stdout;
  }

  @Override
  public OutputStream getStderr() {
    return stderr;
  }

  @Override
  public InputStream getStdin() {
    return stdin;
  }
}
