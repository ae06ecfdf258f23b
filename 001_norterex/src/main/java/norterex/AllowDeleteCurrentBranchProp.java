/*
 * Low-level boolean property, false by default and applied without a restart, that
 * DeleteLocalBranchesOperation reads before it allows the checked-out branch to be deleted.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AllowDeleteCurrentBranchProp extends @QPropDescB(
   key = "branch.delete.allowToDeleteCurrentBranch",
   def = false,
   needsRestart = false,
   desc = "By default, it's not possible to delete the currently checked out branch. Set this property to `true` to allow detaching HEAD and deleting the current branch."
) BooleanProperty {
}
