/*
 * Decides whether a branch is a non-feature branch covered by the configured git-flow prefix.
 * matches reads the current branch, config and file system from the repository and hands them to
 * matchesRef.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowBranchPredicate
implements ChangeFilter2 {
    GitFlowBranchPredicate() {
    }

    @Override
    public boolean matches(@NotNull Repository6 repository6) throws RepositoryException {
        return this.matchesRef(repository6.getCurrentBranch(), repository6.getConfig(), repository6.getFileSystem());
    }

    @Override
    public boolean matchesRef(@Nullable CommitRef3 commitRef3, @Nullable Config config, @NotNull ConfigContext configContext) {
        if (config == null || commitRef3 == null) {
            return false;
        }
        GitFlowBranches gitFlowBranches = null;
        try {
            // A config that cannot be read counts as no match rather than an error.
            gitFlowBranches = GitFlowBranches.readConfig(Set.of(), config, configContext);
        }
        catch (SourceException sourceException) {
            return false;
        }
        if (gitFlowBranches.isFeatureBranch(commitRef3)) {
            return false;
        }
        String string = gitFlowBranches.getExplicitPrefix();
        // A null prefix means nothing matches, while an empty prefix matches every branch that
        // passed the feature test.
        if (string == null) {
            return false;
        }
        if (string.isEmpty()) {
            return true;
        }
        return GitFlowConfig.startsWithPrefix(commitRef3, string);
    }
}
