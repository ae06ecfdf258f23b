/*
 * Stores one object as a loose object file. The header and content are deflated into a temporary
 * file in the store root, which is then moved atomically into its two-character fan-out directory.
 * If a move leaves no regular file at the target, the write is retried up to ten times with
 * growing sleeps. An object whose file already exists is not rewritten.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.jetbrains.annotations.NotNull;

class LooseObjectWriter extends ObjectStoreBase {

  private static final Logger2 LOG = Log.getLogger("git.object.loose.writer");

  public LooseObjectWriter(@NotNull Path path) {
    super(path);
  }

  public void write(@NotNull GitObject object) throws GitException {
    Path finalPath = resolvePath(object.getId());

    try {
      for (int i = 0; i < 10; ++i) {

        // Writing under a temporary name first means the final name appears only after the content
        // is complete.
        Path tmp = Files.createTempFile(getPath(), "noz", null);

        try (OutputStream fout = Files.newOutputStream(tmp)) {
          Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
          DeflaterOutputStream fileOut = new DeflaterOutputStream(fout, deflater, 8192);
          writeContent(object, fileOut);
          // finish writes the remaining compressed data and the zlib trailer before the try block
          // closes the file.
          fileOut.finish();
        }

        // An existing file is kept and the temporary copy removed, and the write is reported as a
        // conflict. If the removal fails, the error is logged and write returns normally.
        if (Files.exists(finalPath)) {
          try {
            Files.delete(tmp);
          } catch (IOException e) {
            LOG.error(e.getMessage());
            return;
          }
          throw new RepositoryException("Object " + finalPath + " already exists");
        }

        Path parent = finalPath.getParent();
        // Creates the fan-out directory on first use. Only one level is created, so the store root
        // must already exist.
        if (!Files.isDirectory(parent)) {
          Files.createDirectory(parent);
        }

        // ATOMIC_MOVE makes the object appear under its final name in one step, or else the move
        // throws.
        Files.move(tmp, finalPath, StandardCopyOption.ATOMIC_MOVE);

        if (Files.isRegularFile(finalPath)) {
          return;
        }

        LOG.error("Failed to move " + tmp + " to " + finalPath + ", retrying");
        try {
          Files.delete(tmp);
        } catch (IOException e) {
          LOG.warn("Failed to delete " + tmp + " (this may be OK): " + e.getMessage());
        }

        // The delay doubles each attempt: 10, 20, 40 ms, up to 5120 ms after the tenth.
        long delay = 10 * (int) Math.pow(2D, i);
        try {
          Thread.sleep(delay);
        } catch (InterruptedException e) {
          // Ignore.
        }
      }

      // Reached only after all ten attempts left no regular file at the target.
      throw new GitException("Failed to create object " + object.getId().toHexString(), "File " + finalPath + " could not be created.");
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
  }

  /**
   * Writes the loose header (type label, a space, the decimal size and a NUL) and then the
   * content; a type labelled blob with 5 bytes starts with "blob 5\0".
   */
  private static void writeContent(@NotNull GitObject object, @NotNull OutputStream out) throws IOException, GitException {
    byte[] data;
    long size;

    if (object instanceof RawObjectLoader) {
      RawObjectLoader parsedObject = (RawObjectLoader) object;

      data = parsedObject.getData();
      // Raw objects take their size from the array itself.
      size = data.length;
    } else if (object instanceof BlobObject) {
      BlobObject blobObject = (BlobObject) object;

      data = blobObject.getData();
      // A blob's size comes from getSize, because its data may be null when its content is only
      // available as a stream.
      size = blobObject.getSize();
    } else {
      // Only raw objects and blobs can be written; any other subtype is a programming error.
      throw new BugException();
    }

    out.write(ByteUtils.toBytes(object.getType().getLabel()));
    out.write(' ');
    out.write(ByteUtils.toBytes(Long.toString(size)));
    out.write(0);

    if (data != null) {
      out.write(data);
    } else {
      ((BlobObject) object).read(ContentStreamSource.fromReader((InputStream in) -> {
        byte[] buf = new byte[1024 * 64];
        int n = in.read(buf);
        while (n > 0) {
          out.write(buf, 0, n);
          n = in.read(buf);
        }
        return null;
      }));
    }
  }

}
