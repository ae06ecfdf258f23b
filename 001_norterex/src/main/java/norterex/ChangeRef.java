/*
 * Immutable pairing of a commit digest with a merged flag, which ChangeStatusInfo attaches as the
 * source of a change.
 */
package norterex;

public class ChangeRef {
   private final Sha1Digest revision;
   private final boolean merged;

   public ChangeRef(Sha1Digest revision, boolean merged) {
      this.revision = revision;
      this.merged = merged;
   }

   public Sha1Digest getRevision() {
      return this.revision;
   }

   public boolean isMerged() {
      return this.merged;
   }
}
