/*
 * Applies a stash from the revision view. In the stashes section this is the first selected entry;
 * elsewhere it is the current commit. It also fills a menu with up to ten refs. Every path ends in
 * applyStashRef, which submits an ApplyStashOperation to the workspace refresher.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public final class StashApplyAction extends AbstractCommitAction implements RunnableHost {
    /**
     * Read by ApplyStashOperation; when true, that operation skips recordOutcome.
     */
    static final BooleanProperty option = new StashApplyOption();

    public static void applyStash(
            @NotNull StashReflogEntry stash, @NotNull RepositoryInfo repo, @NotNull ActionContext context) {
        applyStashRef(stash.getCommitId(), repo, context);
    }

    private final RevisionViewModel model;

    public StashApplyAction(RevisionViewModel model) {
        super(model);

        this.model = model;
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        final RepositoryInfo repository = event.getRepository();
        // Outside the NORMAL state, the action stays enabled only if getStatusCounts is non-null
        // and non-empty.
        if (repository.getRepoState() != RepositoryState.NORMAL) {
            final RefSelector result = event.getStatusCounts();
            if (result == null || result.isEmpty()) {
                return false;
            }
        }

        // Outside the stashes section a current commit is needed; inside it, a first display
        // option.
        if (event.getMode() != ViewSection.stashes) {
            return event.getCurrentCommit() != null;
        }

        return event.getDisplayOptions().getFirst() != null;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        RefDescriptorItem entry = event.getDisplayOptions().getFirst();
        // Falls back to the current commit, matching the non-stashes branch of canRun.
        if (entry == null) {
            entry = event.getCurrentCommit();
        }

        applyStashEntry(Assertions.requireNotNull(entry), event.getRepository(), context);
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        final SelectionContext selection = model.getSelectionState();
        final RepoContext event = selection.state;
        final ActionContext context = selection.detail;
        // No items are added when the view has no selection state or detail.
        if (event == null || context == null) {
            return;
        }

        final RepositoryInfo repository = event.getRepository();

        // at most 10 entries are listed, the rest is indicated by a disabled "..." item
        int itemCount = 0;
        final RefDescriptorItem selectedCommit = event.getCurrentCommit();
        for (RefDescriptorItem shownRef : event.getCurrentRefs()) {
            ++itemCount;
            // With 12 refs, refs 1 to 10 become items, the 11th adds the disabled "..." and the
            // loop stops.
            if (itemCount > 10) {
                menu.addDisabledItem("...");
                break;
            } else {
                final StashMenuItem item = new StashMenuItem(this, shownRef, repository, context);
                // Identity comparison: only the object that is the current commit becomes the
                // default item.
                if (shownRef == selectedCommit) {
                    menu.addDefault(item);
                } else {
                    menu.add(item);
                }
            }
        }
    }

    void applyStashEntry(@NotNull RefDescriptorItem stash, @NotNull RepositoryInfo repo, @NotNull ActionContext context) {
        applyStashRef(stash.getTarget(), repo, context);
    }

    private static void applyStashRef(Sha1Digest ref, @NotNull RepositoryInfo repo, @NotNull ActionContext context) {
        final RepositoryRefresher refresher = context.getWorkspace();
        final Preferences prefs = context.getUiContext().getPreferences();

        // repo is passed twice, as the operation's RepoPaths and as its RepositoryInfo.
        refresher.submit(new ApplyStashOperation(repo, ref, repo, prefs, refresher));
    }
}
