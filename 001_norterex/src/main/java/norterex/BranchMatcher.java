/*
 * Tests a branch name against one rule; GitFlowBranches combines such rules to classify branches.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BranchMatcher {

  boolean matches(@NotNull String branchName);
}
