/*
 * Immutable status of one path: how its index entry compares, what state its working-tree copy is
 * in, and a content comparison, each of which may be null when that part was not determined.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class FileStatusInfo {
   @Nullable
   private final IndexStatus status;
   @Nullable
   private final WorkingTreeStatus state;
   @Nullable
   private final ContentComparison conflict;

   public FileStatusInfo(@Nullable IndexStatus status, @Nullable WorkingTreeStatus state, @Nullable ContentComparison conflict) {
      this.status = status;
      this.state = state;
      this.conflict = conflict;
   }

   @Nullable
   public IndexStatus getStatus() {
      return this.status;
   }

   @Nullable
   public WorkingTreeStatus getState() {
      return this.state;
   }

   @Nullable
   public ContentComparison getConflict() {
      return this.conflict;
   }
}
