/*
 * Wraps a commit and a path as an annotation revision for blame rows, answering most queries from
 * the commit and always reporting itself as committed.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class BlameCommitKey implements AnnotateRevision {
   private final Commit2 commit;
   private final FsPath author;

   public BlameCommitKey(@NotNull Commit2 commit, @NotNull FsPath author) {
      this.commit = commit;
      this.author = author;
   }

   /**
    * Equality and hashing use only the commit id, so two keys for the same commit but different
    * paths are equal and share a hash.
    */
   @Override
   public boolean equals(Object object) {
      if (object instanceof BlameCommitKey) {
         BlameCommitKey entry = (BlameCommitKey)object;
         Commit2 otherCommit = entry.commit;
         return this.commit.getId().equals(otherCommit.getId());
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.commit.getId().hashCode();
   }

   @Override
   public String toString() {
      return this.commit.getId().toString();
   }

   public Sha1Digest getId() {
      return this.commit.getId();
   }

   @Override
   public String getHash() {
      return this.commit.getAuthorName();
   }

   @Override
   public Date getDate() {
      return this.commit.getAuthorDate();
   }

   @Override
   public boolean isUncommitted() {
      return false;
   }

   @Override
   public String getAuthor() {
      return this.commit.getAuthorName();
   }

   @NotNull
   @Override
   public FsPath getAuthorPerson() {
      return this.author;
   }

   /**
    * The source object is the commit id, the same value that getId and getCommitId return.
    */
   @Override
   public Object getSource() {
      return this.getId();
   }

   @NotNull
   public Sha1Digest getCommitId() {
      return this.commit.getId();
   }

   @NotNull
   @Override
   public FsPath getFilePath() {
      return this.author;
   }

   @Override
   public String getMessage() {
      return this.commit.getMessage();
   }
}
