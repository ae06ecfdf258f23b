/*
 * Adapts a FileMetadataSnapshot to the EntryMetadata interface so that SubmoduleStatusSnapshot can
 * hand on-disk metadata to the scanner's modification check. Every getter reads straight from the
 * snapshot, with nothing cached.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Path returns the link target. The scanner relies on this exact mapping.
 */
class FileInfoAdapter implements EntryMetadata {
   @NotNull
   private final FileMetadataSnapshot file;

   public FileInfoAdapter(@NotNull FileMetadataSnapshot file) {
      this.file = file;
   }

   @Override
   public FileKind getData() {
      return this.file.getType();
   }

   @Override
   public boolean isExecutable() {
      return this.file.isExecutable();
   }

   @Override
   public long getModifiedTime() {
      return this.file.getMtime();
   }

   @Override
   public long getChangedTime() {
      return this.file.getCtime();
   }

   @Override
   public long getSize() {
      return this.file.getSize();
   }

   @Override
   public String getName() {
      // Requires a non-null snapshot path; the result is the string form of that whole path
      // converted to a File, not just its last segment.
      return String.valueOf(Assertions.requireNotNull(this.file.getPath()).toFile());
   }

   @Override
   public String getPath() {
      return this.file.getLinkTarget();
   }

   @Override
   public BlobHashSource getType() {
      return new UnsupportedTreeEntry(this);
   }
}
