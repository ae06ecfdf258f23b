/*
 * Walks a loose-object store and reports the id of each object file, optionally limited to an
 * inclusive id range. Fan-out directories whose name cannot hold ids in the range are skipped
 * whole. Each file's id is formed by joining its directory and file names, then checked exactly
 * against the range. The raw-typed visitFile and preVisitDirectory overrides only cast and
 * delegate.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class ObjectFileVisitor extends SimpleFileVisitor {

  final Sha1Digest fromId;
  final Sha1Digest toId;
  final ObjectSink consumer;
  final LooseObjectReader owner;

  ObjectFileVisitor(LooseObjectReader owner, Sha1Digest fromId, Sha1Digest toId, ObjectSink consumer) {
    this.owner = owner;
    this.fromId = fromId;
    this.toId = toId;
    this.consumer = consumer;
  }

  public FileVisitResult shouldEnterDirectory(Path dir, BasicFileAttributes attrs) {
    // The store root is entered regardless of the range check.
    if (ObjectStoreBase.isInRange(this.fromId, this.toId, dir.getFileName().toString()) || dir.equals(this.owner.root)) {
      return FileVisitResult.CONTINUE;
    }
    return FileVisitResult.SKIP_SUBTREE;
  }

  public FileVisitResult visitObjectFile(Path file, BasicFileAttributes attrs) throws IOException {
    String name;
    try {
      // Joins the fan-out directory and file names into the full hex id; directory "ab" and file
      // "cdef" give "abcdef".
      name = file.getParent().getFileName().toString() + file.getFileName();
      // Files whose joined name is not a valid id are passed over without error.
      if (!ObjectIds.isValidId(name)) {
        return FileVisitResult.CONTINUE;
      }

      Sha1Digest id = ObjectIds.parseIdChecked(name);
      if (this.fromId != null && this.toId != null) {
        // Both ends are inclusive, so an id equal to fromId or toId is reported.
        if (this.fromId.compareTo(id) > 0 || id.compareTo(this.toId) > 0) {
          return FileVisitResult.CONTINUE;
        }
      }

      this.consumer.accept(id);
      return FileVisitResult.CONTINUE;
    } catch (GitException e) {
      // Wrapped because the visitor may only throw IOException; walkObjects turns it into
      // RepositoryException.
      throw new IOException(e);
    }
  }

  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
    return this.visitObjectFile((Path)file, attrs);
  }

  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
    return this.shouldEnterDirectory((Path)dir, attrs);
  }
}
