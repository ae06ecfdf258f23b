/*
 * Replaces the run of commits from first to last with one squashed commit that has the new message
 * and, if given, an amended date. addNewLine rewrites the rebase list, and wrapAndClear walks
 * single-parent links from first to last to collect the affected commits.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquashCommitsCommand extends HistoryCommand {
    private final Sha1Digest first;
    private final Sha1Digest last;
    private final String message;
    private final PersonIdent2 date;

    public SquashCommitsCommand(@NotNull RepositoryInfo repository, @NotNull Sha1Digest first, @Nullable Sha1Digest last, @NotNull String message, @NotNull RewriteCallback rewriteCallback, @Nullable PersonIdent2 date, @Nullable GlobalStashSettingsProvider globalStashSettingsProvider, @NotNull ShellScope context) {
        super("Squash Commits", repository, rewriteCallback, globalStashSettingsProvider, context);
        this.first = first;
        this.last = last;
        this.message = message;
        this.date = date;
        // Equal ends count as one boundary in addNewLine, so the squash step would never be
        // emitted.
        Assertions.assertTrue(!first.equals(last));
    }

    @Override
    @NotNull
    protected Pair addNewLine(@NotNull List oldCommits, @Nullable Object abort) {
        List<Object> newCommits = new ArrayList<>();
        List<Object> squashCommits = new ArrayList<>();
        SimpleRebaseStep squashEdit = null;
        // 0 before either boundary, 1 inside the range, 2 on the closing boundary, 3 afterwards;
        // either boundary may come first.
        int squashState = 0;

        for (Object o : oldCommits) {
            Sha1Digest commitId = (Sha1Digest) o;
            if (commitId.equals(first) || commitId.equals(last)) {
                Assertions.assertTrue(squashState < 3);
                ++squashState;
            }

            // Example: A, first, B, last, C becomes A, one squash of first, B and last, then C.
            if (squashState == 1 || squashState == 2) {
                squashCommits.add(commitId);
                if (squashState == 2) {
                    squashState = 3;
                    Assertions.assertTrue(squashEdit == null);
                    List<Object> edits = new ArrayList<>();
                    edits.add(new TextItem(this.message));
                    if (this.date != null) {
                        edits.add(new DateAmendExecLine(this.date));
                    }

                    squashEdit = SimpleRebaseStep.ofCommits((List) Assertions.requireNotNull(squashCommits), edits);
                    newCommits.add(squashEdit);
                }
            } else {
                newCommits.add(SimpleRebaseStep.ofCommit(commitId));
            }
        }

        // Returned with the new list; it stays -1 and fails the assertion if the range never
        // closed.
        int resetNewHead = newCommits.indexOf(squashEdit);
        Assertions.assertTrue(resetNewHead >= 0);
        return new Pair(newCommits, resetNewHead);
    }

    @Override
    @NotNull
    protected NullablePair wrapAndClear(@NotNull Repository6 repository) throws GitException {
        List<Object> squashCommits = new ArrayList<>();
        // Follows parents from first, so last must be an ancestor of first along single-parent
        // links.
        Commit2 commit = repository.getCommit(this.first);
        squashCommits.add(commit.getId());

        while (!commit.getId().equals(this.last)) {
            List parents = commit.getParents();
            if (parents.size() > 1) {
                throw new GitException("Can't squash a merge commit.");
            }
            // A root commit reached without meeting last means last is not on that chain.
            if (parents.size() == 0) {
                throw new GitException("Commit " + this.last + " not found.");
            }

            commit = repository.getCommit((Sha1Digest) parents.getFirst());
            squashCommits.add(commit.getId());
        }

        // The second value is the entry just before last, its child; for example, first, X, last
        // gives X.
        return new NullablePair(new HashSet<>(squashCommits), squashCommits.size() >= 2 ? squashCommits.get(squashCommits.size() - 2) : null);
    }
}
