/*
 * Sorts the callbacks of a status scan into two lists for AbstractIndexFlagToggle. Both callbacks
 * feed collect: one passes the entry's old path and the other passes the original path.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToggleSplitVisitor extends CancelAwareListener {
   final Set pending;
   final List withFlag;
   final List withoutFlag;
   final AbstractIndexFlagToggle owner;

   ToggleSplitVisitor(AbstractIndexFlagToggle action, Flag cancelFlag, Set pendingPaths, List flaggedPaths, List unflaggedPaths) {
      super(cancelFlag);
      this.owner = action;
      this.pending = pendingPaths;
      this.withFlag = flaggedPaths;
      this.withoutFlag = unflaggedPaths;
   }

   @Override
   public void onEntryStatus(@NotNull DetailedStatus status) {
      this.collect(status.getOldPath(), status.getIndexStatus());
   }

   @Override
   public void onContentState(@NotNull GitStatusEntry entry) {
      this.collect(entry.getOrigPath(), entry.getIndexStatus());
   }

   private void collect(FsPath currentPath, @Nullable IndexNode node) {
      // remove also serves as the membership test, so only paths still pending are sorted, each at
      // most once; a null node, or one the owner rejects, goes to the unflagged list.
      if (this.pending.remove(currentPath)) {
         if (node != null && this.owner.accepts(node)) {
            this.withFlag.add(currentPath);
         } else {
            this.withoutFlag.add(currentPath);
         }
      }
   }
}
