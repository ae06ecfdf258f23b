package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The local branch that tracks a remote branch, with the label to offer it under and how the two
 * relate.
 */
public final class TrackingInfo {
   @NotNull
   final CommitRef3 branch;
   @NotNull
   final String label;
   @NotNull
   final SyncStatus status;

   /**
    * No argument is checked; only the annotations state that none may be null.
    */
   public TrackingInfo(@NotNull CommitRef3 branch, @NotNull String label, @NotNull SyncStatus status) {
      this.branch = branch;
      this.label = label;
      this.status = status;
   }
}
