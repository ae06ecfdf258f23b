/*
 * Text column showing the relative name of the parent of each entry's ref name; the parent goes
 * through Assertions.requireNotNull, so entries are expected to have one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DirectoryColumn extends DelegatingComparator {
   DirectoryColumn(ChangeSelectionModel owner, String label) {
      super(label);
   }

   public String getDirectory(@NotNull ChangeEntry item) {
      FsPath path = item.getEntry().getRefName().getParent();
      return Assertions.requireNotNull(path).getRelativeName();
   }

   @Override
   public String toText(@NotNull Object item) {
      return this.getDirectory((ChangeEntry)item);
   }
}
