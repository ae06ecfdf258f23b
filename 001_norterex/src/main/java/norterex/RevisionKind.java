package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a compared file version comes from: the index, HEAD, the working tree or a given commit.
 */
public final class RevisionKind {
   /**
    * The constants carry no commit id, so equals and hashCode treat them by identity.
    */
   public static final RevisionKind INDEX = new RevisionKind("index", null);
   public static final RevisionKind HEAD = new RevisionKind("HEAD", null);
   public static final RevisionKind WORKING_TREE = new RevisionKind("working tree", null);

   private final String name;
   @Nullable
   private final Sha1Digest commitId;

   @NotNull
   public static RevisionKind ofCommit(@NotNull Sha1Digest commitId) {
      // Named by the full hex id, which toString returns.
      return new RevisionKind(commitId.toHexString(), commitId);
   }

   private RevisionKind(@NotNull String name, @Nullable Sha1Digest commitId) {
      this.name = name;
      this.commitId = commitId;
   }

   /**
    * Null for the index, HEAD and the working tree.
    */
   @Nullable
   public Sha1Digest getCommitId() {
      return this.commitId;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // The constants have no commit and are only equal to themselves.
      return obj instanceof RevisionKind other && this.commitId != null && this.commitId.equals(other.commitId);
   }

   @Override
   public int hashCode() {
      // Matches equals: commit kinds hash by id, so two kinds for one commit share a hash; the
      // constants hash by identity.
      return this.commitId != null ? this.commitId.hashCode() : System.identityHashCode(this);
   }

   @Override
   public String toString() {
      return this.name;
   }
}
