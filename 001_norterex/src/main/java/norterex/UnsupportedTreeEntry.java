/*
 * BlobHashSource returned by FileInfoAdapter.getType. Its constructor keeps nothing, and each of
 * its four methods throws BugException when called.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class UnsupportedTreeEntry implements BlobHashSource {
   UnsupportedTreeEntry(FileInfoAdapter adapter) {
   }

   @Override
   public FsPath getPath() {
      throw new BugException();
   }

   @Override
   public SizedSource createReader(@Nullable Logger2 logger) {
      throw new BugException();
   }

   @Override
   public AttributeState getTextAttribute() {
      throw new BugException();
   }

   @Override
   public boolean isBinaryAttribute() {
      throw new BugException();
   }
}
