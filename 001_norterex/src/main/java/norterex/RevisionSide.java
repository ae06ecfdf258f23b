package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a file comparison: a path in a revision. A required side must exist in its revision.
 */
public final class RevisionSide {
   private final RevisionKind kind;
   private final FsPath path;
   private final boolean required;

   @NotNull
   public static RevisionSide ofCommit(@NotNull Sha1Digest commitId, @NotNull FsPath path, boolean required) {
      return new RevisionSide(RevisionKind.ofCommit(commitId), path, required);
   }

   /**
    * Index, HEAD and working-tree sides are never required; only ofCommit and the constructor let
    * the caller set the flag.
    */
   @NotNull
   public static RevisionSide index(@NotNull FsPath path) {
      return new RevisionSide(RevisionKind.INDEX, path, false);
   }

   @NotNull
   public static RevisionSide head(@NotNull FsPath path) {
      return new RevisionSide(RevisionKind.HEAD, path, false);
   }

   @NotNull
   public static RevisionSide workingTree(@NotNull FsPath path) {
      return new RevisionSide(RevisionKind.WORKING_TREE, path, false);
   }

   public RevisionSide(@NotNull RevisionKind kind, @NotNull FsPath path, boolean required) {
      this.kind = kind;
      this.path = path;
      this.required = required;
   }

   @NotNull
   public RevisionKind getKind() {
      return this.kind;
   }

   @NotNull
   public FsPath getPath() {
      return this.path;
   }

   public boolean isRequired() {
      return this.required;
   }

   @Override
   public boolean equals(Object obj) {
      // The required flag is part of equality: the same kind and path with different flags are
      // different sides.
      return obj instanceof RevisionSide other && this.kind.equals(other.kind) && this.path.equals(other.path) && this.required == other.required;
   }

   @Override
   public int hashCode() {
      // Hashes exactly the fields that equals compares.
      return Objects.hash(this.kind, this.path, this.required);
   }

   @Override
   public String toString() {
      // The kind shows as its name: a full hex id for a commit, else index, HEAD or working tree.
      return this.path + " (" + this.kind + ")";
   }
}
