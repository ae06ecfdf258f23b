/*
 * Hands a process in-memory buffers for output and error and a caller-supplied stream for input.
 * The owner argument is accepted but not stored.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class HashStreams implements ProcessStreamsSource {
  final ByteArrayOutputStream stdout;
  final ByteArrayOutputStream stderr;
  final InputStream stdin;

  HashStreams(HashObject owner, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, InputStream stdin) {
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
