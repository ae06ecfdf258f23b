/*
 * Hook the add-branch dialog uses to add its own name rule and to turn a chosen name into a
 * BranchAddResult, possibly after asking the user. defaultChecker is the shared default instance.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface BranchAddChecker {
   BranchAddChecker defaultChecker = new DefaultBranchAddChecker();

   void validateNewName(@NotNull String name, @NotNull BranchAccess branchAccess) throws ValidationException;

   void prepareBranchAdd(@NotNull CommitRef3 branch, @NotNull BranchAccess branchAccess, @NotNull ShellScope parentWindow,
                         @NotNull Consumer<BranchAddResult> result);
}
