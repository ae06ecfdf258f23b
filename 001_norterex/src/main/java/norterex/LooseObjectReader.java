/*
 * Reads loose objects, each a zlib-compressed file under a two-hex-character directory, and walks
 * the store to list their ids. readFromPath first inflates a short header into a 32-byte scratch
 * array to learn the type and size. It then either hands large blobs to a stream supplier or
 * inflates the rest into one exact-size array. The feed, output window, header reader, cursor and
 * scratch array are fields reused by every read, so reads on one instance must not overlap. On a
 * corrupt or mistyped object, the file's first two bytes are checked against the zlib header
 * format before the exception is rethrown.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LooseObjectReader extends ObjectStoreBase {

  private static final Logger2 LOG = Log.getLogger("git.object.loose.reader");

  private static final BooleanProperty FOLLOW_SYMLINKS_OPTION = new FollowSymlinksOption();

  final @NotNull
  Path root;

  @NotNull
  private final GitObjectFactory objectFactory;
  private final ChannelInflaterFeed channelFeed;
  private final ArrayInflaterSource inflaterSource;
  private final ObjectInflater headerReader;
  private final ParseCursor scratch;
  /**
   * Holds the start of each inflated object; its 32 bytes bound how much is inflated in the header
   * pass.
   */
  private final byte buf[];

  public LooseObjectReader(@NotNull Path root, @NotNull GitObjectFactory objectFactory) {
    super(root);

    this.root = root;
    this.objectFactory = objectFactory;
    channelFeed = new ChannelInflaterFeed();
    inflaterSource = new ArrayInflaterSource();
    headerReader = new ObjectInflater();
    scratch = new ParseCursor();
    buf = new byte[32];
  }

  /**
   * Without an expected type, only the file's existence is checked. With one, the whole object is
   * read, and a type mismatch yields false.
   */
  public boolean hasObject(@NotNull Sha1Digest id, @Nullable ObjectType expectedType) throws CorruptObjectException2 {
    Path path = resolvePath(id);
    if (!Files.isRegularFile(path)) {
      return false;
    }

    if (expectedType == null) {
      return true;
    }

    try {
      readObject(id, expectedType);
    } catch (UnexpectedTypeException e) {
      return false;
    }
    return true;
  }

  public void walkObjects(@Nullable Sha1Digest fromId, @Nullable Sha1Digest toId, @NotNull ObjectSink consumer) throws RepositoryException {
    // Both range ends must be given together or both left null.
    Assertions.assertTrue((fromId == null) == (toId == null));

    try {
      Set<FileVisitOption> options;
      // Read on every call, so the setting takes effect without a restart.
      if (FOLLOW_SYMLINKS_OPTION.getValueSynchronized()) {
        options = Collections.singleton(FileVisitOption.FOLLOW_LINKS);
      } else {
        options = Collections.emptySet();
      }

      // Integer.MAX_VALUE allows any depth; ObjectFileVisitor decides which fan-out directories to
      // enter and which files to report.
      Files.walkFileTree(root, options, Integer.MAX_VALUE, new ObjectFileVisitor(this, fromId, toId, consumer));
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
  }

  @SneakyThrows
  @Nullable
  public GitObject readObject(@NotNull Sha1Digest id, @Nullable ObjectType expectedType) throws CorruptObjectException2, UnexpectedTypeException {
    Path path = resolvePath(id);

    try {
      return readFromPath(path, id, expectedType);
    } catch (NoSuchFileException e) {
      // A missing file means the object is absent and yields null, unless the path is a regular
      // file by now, in which case the failure becomes a repository error.
      if (Files.isRegularFile(path)) {
        throw new RepositoryException(e);
      } else {
        return null;
      }
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
  }

  private GitObject readFromPath(@NotNull Path path, @NotNull Sha1Digest id, @Nullable ObjectType expectedType)
          throws IOException, CorruptObjectException2, UnexpectedTypeException {

    try (SeekableByteChannel channel = Files.newByteChannel(path)) {
      try {
        // Resets the shared feed and output window for this file. The feed's buffer is emptied, so
        // no bytes from a previous read are reused.
        channelFeed.setChannel(channel);
        inflaterSource.setBuffer(buf, 0, buf.length);
        headerReader.begin(channelFeed, inflaterSource);
        int n = headerReader.inflate(id, buf.length);

        // Clamped so the later copy never reads past the end of buf.
        if (n > buf.length) {
          n = buf.length;
        }

        scratch.reset();
        // Parses the type word up to the space, advancing scratch past it.
        ObjectType type = GitTextUtils.parseObjectType(buf, (byte) ' ', scratch, id);
        // If the type already reaches the end of the inflated bytes, no size digits follow.
        if (scratch.position >= n) {
          throw new CorruptObjectException2(id, "Invalid header (too short)");
        }

        long rawSize = GitTextUtils.parseLong(buf, scratch);
        // The size digits must be followed directly by a NUL that ends the header, as in "blob
        // 12\0".
        if (buf[scratch.next()] != '\0') {
          throw new CorruptObjectException2(id, "Invalid header (\\0 expected)");
        }

        if (expectedType != null && type != expectedType) {
          throw new UnexpectedTypeException(id, type, expectedType);
        }

        // Blobs over the factory's threshold are not held in memory. The supplier re-inflates the
        // file on demand, discarding the header bytes.
        if (type == ObjectType.blob && rawSize > objectFactory.getThreshold()) {
          return objectFactory.createFromStream(
                  id,
                  type,
                  new InflatedStreamSupplier(this, path, scratch.next()), rawSize
          );
        } else {
          int sizeI = GitObjectFactory.checkSize(rawSize, id);
          byte[] data = new byte[sizeI];
          int dst = 0;

          // Content bytes inflated together with the header are copied first. For example, with n
          // = 32 and the header ending at position 8, 24 bytes are copied and the rest is inflated
          // directly into data.
          if (scratch.position < n) {
            dst = n - scratch.position;
            System.arraycopy(buf, scratch.position, data, 0, dst);
          }
          // Points the shared output window at data just after the copied bytes, so inflation
          // continues where the header pass stopped.
          inflaterSource.setBuffer(data, dst, data.length - dst);
          dst += headerReader.inflate(id, Integer.MAX_VALUE);
          // A count different from the declared size means the compressed content does not match
          // its header.
          if (dst != sizeI) {
            throw new CorruptObjectException2(id, "Expected " + rawSize + " bytes, but read only " + dst + " bytes");
          }

          return objectFactory.createFromBytes(id, type, data);
        }
      } catch (CorruptObjectException2 | UnexpectedTypeException e) {
        // Checked before rethrowing, so the log shows whether the file may not be zlib data at
        // all.
        checkZlibHeader(channel, id);
        throw e;
      }
    }
  }

  private void checkZlibHeader(@NotNull SeekableByteChannel channel, @NotNull Sha1Digest id) {
    try {
      // Fewer than two bytes cannot hold a zlib header.
      if (channel.size() < 2) {
        return;
      }
      ByteBuffer b = ByteBuffer.allocate(2);
      // Rewinds because the failed read has already moved the channel's position.
      channel.position(0);
      channel.read(b);
      int c0 = b.get(0) & 0xff;
      int c1 = b.get(1) & 0xff;
      // A zlib header needs compression method 8 in the low nibble and a clear top bit. Read as a
      // big-endian number, its two bytes must also be a multiple of 31; for example, 0x78 0x9C
      // gives 30876 = 31 × 996.
      if ((c0 & 0x8F) != 8 || (((c0 << 8) + c1) % 31) != 0) {
        LOG.warn("Loose object '" + id.toHexString() + "' could be old, experimental object format.");
      }
    } catch (IOException e) {
      // A failure here is only logged, so the original exception still propagates.
      LOG.warn("Loose object sanity check failed: " + e.getMessage());
    }
  }

}
