/*
 * Dialog that lets the user pick one branch from a non-empty collection, shown sorted by display
 * name in a list field. The constructor validates and sorts, createMainControl fills the list and
 * preselects the last branch, and hasChildShells copies the list's selection back so
 * getSelectedBranch returns the user's pick. The static chooseBranch helper picks a default branch
 * from a list.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchSelectDialog extends StandardDialog
{
    private final List branches;
    private final String emptyMessage;
    private ChoiceField branchList;
    private CommitRef3 selectedBranch;
    
    // Prefers the given branch, then the remote branch ending with the current branch's name
    // that has the fewest path separators, then the first remote branch, else the first branch.
    @NotNull
    public static CommitRef3 chooseBranch(final CommitRef3 current, @Nullable final CommitRef3 type, final List branches) {
        // Matching on "/" plus the name means "origin/main" matches current "main" while
        // "origin/domain" does not.
        final String postfix = "/" + current.getDisplayName();
        CommitRef3 match = null;
        CommitRef3 nested = null;
        CommitRef3 first = null;
        for (final CommitRef3 branch : (List<CommitRef3>) branches) {
            // A branch equal to the preferred one becomes the match and is not considered for the
            // other two candidates.
            if (type != null && Objects.equals(type, branch)) {
                match = branch;
            }
            else {
                // Local branches can win only as the exact match or as the final fallback.
                if (!branch.hasRemote()) {
                    continue;
                }
                final String endsWith = branch.getDisplayName();
                if (endsWith.endsWith(postfix)) {
                    // Fewer slashes wins and ties keep the earlier branch: for current "main",
                    // "origin/main" (one slash) beats a later "up/team/main" (two).
                    if (nested != null && Comparators.compareInts(StringUtils.countChar(endsWith, '/'), StringUtils.countChar(nested.getDisplayName(), '/')) >= 0) {
                        continue;
                    }
                    nested = branch;
                }
                else {
                    if (first != null) {
                        continue;
                    }
                    first = branch;
                }
            }
        }
        if (match != null) {
            return match;
        }
        else if (nested != null) {
            return nested;
        }
        else if (first != null) {
            return first;
        }
        else {
            // Reached when there is no preferred match and no remote branch; getFirst throws
            // NoSuchElementException on an empty list, so the list must be non-empty.
            final CommitRef3 commitRef3 = (CommitRef3) branches.getFirst();
            return commitRef3;
        }
    }
    
    public BranchSelectDialog(@Nullable final CommitRef3 lastBranch, @NotNull final Collection allBranches, @NotNull final String dialogTitle, @NotNull final String prompt, @NotNull final String commitClause, @NotNull final String emptyMessage, @NotNull final ShellScope shellScope) {
        super(268437600, "sgSelectBranch", prompt, commitClause, shellScope);
        // Preconditions: at least one branch, and the initial selection, if any, must be one of
        // them.
        Assertions.assertTrue(allBranches.size() > 0);
        Assertions.assertTrue(lastBranch == null || allBranches.contains(lastBranch));
        this.selectedBranch = lastBranch;
        // Branches are held sorted by display name, and that is the order the list field shows.
        this.branches = CollectionUtils.sortedCopy(allBranches, Comparators.of((Function<CommitRef3, String>) commitRef3 -> commitRef3.getDisplayName()));
        this.emptyMessage = emptyMessage;
        this.setTitle(dialogTitle);
        this.updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
        this.updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);
    }
    
    @NotNull
    @Override
    protected Control createMainControl(@NotNull final Composite mainPanel) {
        final Composite panel = WidgetFactory.createPanel(mainPanel);
        this.branchList = new BranchLabelProvider(this, this.emptyMessage, panel);
        this.branchList.setItems(this.branches);
        if (this.selectedBranch != null) {
            this.branchList.setSelectedItem(this.selectedBranch);
        }
        LayoutBuilder2.centered(panel).addFilled(this.branchList.getModel());
        return panel;
    }
    
    @Override
    protected void hasChildShells() {
        // Copies the list's current selection into selectedBranch before delegating to the
        // superclass, so getSelectedBranch reports the user's choice.
        this.selectedBranch = (CommitRef3)this.branchList.getSelectedItem();
        super.hasChildShells();
    }
    
    @NotNull
    public CommitRef3 getSelectedBranch() {
        // Holds the constructor's lastBranch until hasChildShells has run; after that it holds the
        // list selection.
        final CommitRef3 commitRef3 = this.selectedBranch;
        return commitRef3;
    }
}
