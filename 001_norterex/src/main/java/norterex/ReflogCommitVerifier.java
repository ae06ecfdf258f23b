/*
 * Checks whether an expected commit, looked up for a ref, is still reached by a bookmark branch or
 * its recent reflog. The answer is true when there is nothing to check or the bookmark already
 * points at that commit. It is false when the reflog's newest entry differs from the bookmark's
 * resolved commit; otherwise up to depth reflog entries are compared against the expected commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflogCommitVerifier {

    private static final Logger2 logger = Log.getLogger("norterex.std.feature");

    public static boolean isCommitInReflog(
            @NotNull CommitRef3 bookmark,
            @Nullable CommitRef3 commit,
            @NotNull RepoContext4 branchInfo,
            int depth,
            @NotNull GitRepository repo
    ) throws GitException {
        if (commit == null) {
            return true;
        }

        Sha1Digest expectedCommit = branchInfo.lookupValue(commit);
        if (expectedCommit == null) {
            return true;
        }

        if (GitRepository.isRefPointingAt(bookmark, expectedCommit, repo)) {
            return true;
        }

        List<Sha1Digest> reflogCommits = GitRepository.collectRefTargets(bookmark, repo);
        Sha1Digest bookmarkCommit = branchInfo.resolveValue(bookmark);
        // A reflog whose first entry is not the bookmark's current commit is logged and answered
        // false without walking any entries.
        if (reflogCommits.isEmpty() || !Objects.equals(reflogCommits.getFirst(), bookmarkCommit)) {
            logger.warn("Commit '" + bookmarkCommit + "' of branch '" + bookmark.getDisplayName() +
                    "' is not found in its own reflog.");
            return false;
        }

        ComparatorFactory comparisonFactory = ComparatorFactory.create(branchInfo.getRefStore(), Set.of(), repo);
        // Only the first min(depth, size) entries are compared: depth 3 with five entries checks
        // indices 0 to 2, and a depth of 0 or less returns false.
        for (int i = 0; i < Math.min(depth, reflogCommits.size()); ++i) {
            Sha1Digest recent = reflogCommits.get(i);
            ArrayList<Sha1Digest> aLines = new ArrayList<>();
            List<Sha1Digest> bLines = new ArrayList<>();
            CommitComparator.collectDifferences(recent, expectedCommit, aLines, bLines, comparisonFactory.createComparator());
            // An empty bLines for any single entry is enough to answer true.
            if (bLines.isEmpty()) {
                return true;
            }
        }
        return false;
    }

}
