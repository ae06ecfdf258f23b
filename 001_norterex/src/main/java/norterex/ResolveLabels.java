/*
 * Builds the two side captions shown while resolving, for a plain merge or for a rebase.
 * createLabels reads the current branch, the head state and two commit ids from the repository. It
 * turns each id into a CommitLabel carrying a branch name and renders the ours and theirs texts.
 * The result counts as a rebase when fewer than two ids come back and a head state is present.
 * With the swap preference on, a rebase also trades the left and right sides.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResolveLabels {
    private final SideLabel left;
    private final SideLabel right;
    private final boolean reversed;

    public static ResolveLabels createLabels(@NotNull Repository6 repository) throws GitException {
        boolean rebase = false;
        // Expected to yield the two conflicting commit ids. With fewer than two and a loaded head
        // state, the code switches to rebase mode and uses the required head and the original
        // commit instead; the original commit may be null.
        List list = repository.listStashes(true);
        CommitRef3 oursRef = repository.getCurrentBranch();
        HeadReader headState = HeadReader.load(repository.getHandle());
        String branchName = headState != null ? headState.getHeadName() : null;
        // A head name from the head state overrides the current branch as the ours ref.
        if (branchName != null) {
            oursRef = CommitRef3.fromName(branchName);
        }
        if (list.size() < 2 && headState != null) {
            Sha1Digest commit = headState.getOriginalCommit() != null ? headState.getOriginalCommit().getId() : null;
            rebase = true;
            list = Arrays.asList(new Sha1Digest[]{repository.getRequiredHead(), commit});
        }
        Repository4 repo = Repository4.read(repository.getHandle(), true);
        // Any list size other than two leaves both commits null, so the labels show no ids.
        CommitLabel oursCommit = list.size() == 2 ? createCommitLabel((Sha1Digest) list.getFirst(), repo) : null;
        CommitLabel theirsCommit = list.size() == 2 ? createCommitLabel((Sha1Digest) list.get(1), repo) : null;
        boolean swap = ConflictSolverPreferences.isSwapOursTheirsForRebase();
        SideLabel left = buildOursLabel(oursRef, oursCommit, rebase, swap);
        SideLabel right = buildTheirsLabel(oursRef, theirsCommit, rebase, swap);
        // reversed is true only for a rebase with swap on.
        boolean reversed = rebase && swap;
        return new ResolveLabels(left, right, reversed);
    }

    private ResolveLabels(SideLabel oursSide, SideLabel theirsSide, boolean reversed) {
        // Example: for a rebase with swap, left holds the "Rebased branch ..." text and right
        // holds the "Rebase target ..." text.
        this.left = reversed ? theirsSide : oursSide;
        this.right = reversed ? oursSide : theirsSide;
        this.reversed = reversed;
    }

    @NotNull
    public String getLeftLabel(boolean lowercase) {
        String text = this.left.getText(lowercase);
        return text;
    }

    @NotNull
    public String getRightLabel(boolean lowercase) {
        String text = this.right.getText(lowercase);
        return text;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    @Nullable
    private static CommitLabel createCommitLabel(@Nullable Sha1Digest commitId, @NotNull Repository4 repository) {
        if (commitId == null) {
            return null;
        }

        // The branch name may be null; CommitLabel accepts that.
        String branchName = BranchNames.findBranchNameFor(commitId, repository);
        return new CommitLabel(commitId, branchName);
    }

    /**
     * Rebase text is "Rebase target 'label' (\"ours\", id)", naming the side "theirs" when swap is
     * on. Merge text uses the ref name without remote, kept in its case, or "Current branch",
     * which may be lowercased.
     */
    private static SideLabel buildOursLabel(@Nullable CommitRef3 oursRef, @Nullable CommitLabel oursCommit, boolean rebase, boolean swap) {
        StringBuilder builder = new StringBuilder();
        boolean lowercaseFirst = true;

        if (rebase) {
            builder.append("Rebase target ");
            if (oursCommit != null && oursCommit.label != null) {
                builder.append("'");
                builder.append(oursCommit.label);
                builder.append("' ");
            }

            builder.append("(\"");
            builder.append(swap ? "theirs" : "ours");
            builder.append("\"");
            appendCommit(oursCommit, builder);
            builder.append(")");
        } else {
            if (oursRef != null) {
                builder.append(oursRef.getNameWithoutRemote());
                lowercaseFirst = false;
            } else {
                builder.append("Current branch");
            }

            builder.append(" (\"ours\"");
            appendCommit(oursCommit, builder);
            builder.append(")");
        }

        return new SideLabel(builder.toString(), lowercaseFirst);
    }

    /**
     * Rebase text uses the ours ref's short name, or '?' when there is none. Merge text uses the
     * theirs commit's branch name, or "Merge source" when there is none.
     */
    private static SideLabel buildTheirsLabel(@Nullable CommitRef3 oursRef, @Nullable CommitLabel theirsCommit, boolean rebase, boolean swap) {
        StringBuilder builder = new StringBuilder();
        boolean lowercaseFirst = true;

        if (rebase) {
            builder.append("Rebased branch '");
            builder.append(oursRef != null ? oursRef.getShortName() : "?");
            builder.append("' (\"");
            builder.append(swap ? "ours" : "theirs");
            builder.append("\"");
            appendCommit(theirsCommit, builder);
            builder.append(")");
        } else {
            String label = theirsCommit != null ? theirsCommit.label : null;
            if (label != null) {
                builder.append(label);
                lowercaseFirst = false;
            } else {
                builder.append("Merge source");
            }

            builder.append(" (\"theirs\"");
            appendCommit(theirsCommit, builder);
            builder.append(")");
        }

        return new SideLabel(builder.toString(), lowercaseFirst);
    }

    /**
     * Appends ", " and the abbreviated id, or nothing for a null label, so the closing parenthesis
     * then directly follows the quoted side name.
     */
    private static void appendCommit(@Nullable CommitLabel commitLabel, StringBuilder builder) {
        if (commitLabel == null) {
            return;
        } else {
            builder.append(", ");
            builder.append(ObjectIds.abbreviate(commitLabel.commit));
        }
    }
}
