/*
 * Immutable value that combines checkout parameters with an optional commit id and an optional
 * file mode. Only the parameters are required, and passing null for them throws
 * IllegalArgumentException at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryPosition {
   final CheckoutParams repository;
   final Sha1Digest commitId;
   final GitFileMode refTarget;

   public RepositoryPosition(@NotNull CheckoutParams repo, @Nullable Sha1Digest commitId, @Nullable GitFileMode refTarget) {
      if (repo == null) {
         throwNullArgument(0);
      }

      this.repository = repo;
      this.commitId = commitId;
      this.refTarget = refTarget;
   }

   /**
    * Always reports argument 0, the only parameter that is checked.
    */
   private static void throwNullArgument(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"});
      throw new IllegalArgumentException(message);
   }
}
