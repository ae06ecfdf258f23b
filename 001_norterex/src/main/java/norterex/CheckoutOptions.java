package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository settings the checkout dialog starts from.
 */
final class CheckoutOptions {
   /** whether a new local branch is created read-only */
   final boolean readOnly;
   /** name proposed for a new local branch, or null */
   @Nullable
   final String presetBranchName;
   /**
    * Never null, unlike presetBranchName.
    */
   @NotNull
   final BranchNameFilter branchFilter;

   /**
    * Values are stored as given, without checks.
    */
   CheckoutOptions(boolean readOnly, @Nullable String presetBranchName, @NotNull BranchNameFilter branchFilter) {
      this.readOnly = readOnly;
      this.presetBranchName = presetBranchName;
      this.branchFilter = branchFilter;
   }
}
