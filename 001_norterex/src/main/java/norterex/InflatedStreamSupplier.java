/*
 * Opens a loose object file as a new inflating stream on each call. It reads and discards the
 * first size decompressed bytes, so the returned stream starts just after them. LooseObjectReader
 * passes a position taken from its header parse as size.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.InflaterInputStream;

class InflatedStreamSupplier implements StreamSource {

  final Path path;
  final int size;

  InflatedStreamSupplier(LooseObjectReader owner, Path path, int size) {
    this.path = path;
    this.size = size;
  }

  @Override
  public InputStream openStream() throws IOException {
    InflaterInputStream stream = new InflaterInputStream(Files.newInputStream(path));
    byte[] buffer = new byte[size];
    FileUtils2.readFully(stream, buffer, 0, buffer.length);
    return stream;
  }
}
