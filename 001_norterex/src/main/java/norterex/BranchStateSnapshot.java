/*
 * Holds a commit and four divergence states as an immutable value. Its equality, hash and text
 * cover all five fields, and any of them may be null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BranchStateSnapshot {
   @Nullable
   private final CommitRef3 commit;
   @Nullable
   private final DivergenceState localState;
   @Nullable
   private final DivergenceState upstreamState;
   @Nullable
   private final DivergenceState pushState;
   @Nullable
   private final DivergenceState otherState;

   public BranchStateSnapshot(
      @Nullable CommitRef3 commit,
      @Nullable DivergenceState localState,
      @Nullable DivergenceState upstreamState,
      @Nullable DivergenceState pushState,
      @Nullable DivergenceState otherState
   ) {
      this.commit = commit;
      this.localState = localState;
      this.upstreamState = upstreamState;
      this.pushState = pushState;
      this.otherState = otherState;
   }

   @Override
   public int hashCode() {
      // Each null field adds 0 to the XOR. Because equals compares the same five fields, snapshots
      // it calls equal always hash alike.
      return (this.commit != null ? this.commit.hashCode() : 0)
         ^ (this.localState != null ? this.localState.hashCode() : 0)
         ^ (this.upstreamState != null ? this.upstreamState.hashCode() : 0)
         ^ (this.pushState != null ? this.pushState.hashCode() : 0)
         ^ (this.otherState != null ? this.otherState.hashCode() : 0);
   }

   @Override
   public boolean equals(Object obj) {
      // The runtime classes must match exactly, so a subclass instance never equals a plain
      // snapshot even when every field matches; a null argument gives false.
      if (obj != null && obj.getClass() == this.getClass()) {
         BranchStateSnapshot other = (BranchStateSnapshot)obj;
         return Objects.equals(this.commit, other.commit)
            && Objects.equals(this.localState, other.localState)
            && Objects.equals(this.upstreamState, other.upstreamState)
            && Objects.equals(this.pushState, other.pushState)
            && Objects.equals(this.otherState, other.otherState);
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      // Joins the five fields with semicolons and prints absent ones as "null", so a snapshot
      // holding only a commit ends in ";null;null;null;null".
      return this.commit + ";" + this.localState + ";" + this.upstreamState + ";" + this.pushState + ";" + this.otherState;
   }

   @Nullable
   public CommitRef3 getCommit() {
      return this.commit;
   }

   @Nullable
   public DivergenceState getUpstreamState() {
      return this.upstreamState;
   }

   @Nullable
   public DivergenceState getPushState() {
      return this.pushState;
   }

   @Nullable
   public DivergenceState getOtherState() {
      return this.otherState;
   }
}
