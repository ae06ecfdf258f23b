package norterex;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compare view for the local changes of one entry; the amend flag decides labels, editability and
 * which hunk callback is installed.
 */
public final class CommitChangesCompareView extends AbstractCompareView<RevisionFileEntry, CommitSource> {

    private boolean amend;
    private EntryProvider entryProvider;

    public CommitChangesCompareView(@NotNull ComparePreferences compareOptions, @NotNull RepositoryClientFactory clientEnvironmentFactory,
                        @NotNull DocumentFactory documentFactory, @NotNull CompareExecutorContext compareExecutorContext,
                        TaskQueue taskQueue, @NotNull ShellScope shellScope, FontProvider fontProvider,
                        @NotNull UsageStats usageStats, Preferences preferences, @NotNull CompareContext compareContext,
                        @NotNull DateFormatFactory dateFormatFactory, ShellBinding shellBinding,
                        ChangeRegistry changeRegistry, Composite parent) {
        super(compareOptions, clientEnvironmentFactory, documentFactory, compareExecutorContext, taskQueue,
                shellScope, fontProvider, usageStats, preferences, compareContext, true, dateFormatFactory,
                shellBinding, changeRegistry, parent);
        // The view starts disabled until an entry is selected.
        setInitiallyEnabled(false);
    }

    @NotNull
    @Override
    protected FsPath getRevision(@NotNull RevisionFileEntry entry) {
        return entry.getPath();
    }

    @NotNull
    @Override
    protected RepoPaths getRowKey(@NotNull RevisionFileEntry entry) {
        return entry.getRepository();
    }

    @Override
    protected void showDetails(@NotNull RevisionFileEntry entry, @NotNull CommitSource source) {
        updateLabels();
        setDeferredRunner(createCallback(entry));
    }

    @Override
    protected boolean matches(TaskContext other) {
        final RevisionFileEntry entry = (RevisionFileEntry) getCurrentNode();
        return entry != null && entry.getPath().equals(other.getRefName());
    }

    @Nullable
    @Override
    protected RevisionFileEntry getEntryAt(int index) {
        return entryProvider.getEntry(index);
    }

    @NotNull
    @Override
    protected CommitSource createDetail(@NotNull RevisionFileEntry entry) {
        return new LogEntryAdapter(entry, amend, dateFormatFactory);
    }

    @Override
    protected boolean isEditable(@NotNull RevisionFileEntry entry) {
        // In amend mode the compared content is read-only; only the normal mode allows edits.
        return !amend;
    }

    @Override
    protected void rebuild() {
        updateSelection((RevisionFileEntry) getCurrentNode(), amend);
    }

    public void setEntryProvider(@NotNull EntryProvider entryProvider) {
        this.entryProvider = entryProvider;
    }

    public void selectEntry(@NotNull FileSet selection) {
        // The working-tree table being the active one puts the view into amend mode.
        updateSelection((RevisionFileEntry) selection.single(), selection.isFilterActive());
    }

    /**
     * Stores the new amend flag first, so later calls such as createDetail and updateLabels see
     * it. An unchanged entry with unchanged content and flag returns early; a null entry shows the
     * empty view.
     */
    private void updateSelection(@Nullable RevisionFileEntry newEntry, boolean newAmend) {
        RevisionFileEntry oldEntry = (RevisionFileEntry) getCurrentNode();
        boolean oldAmend = amend;
        amend = newAmend;
        boolean amendChanged = oldAmend != newAmend;
        boolean sameEntry = isSameEntry(oldEntry, newEntry);
        // True only when both sides are null, or both refer to the same entry with an equal
        // modification stamp, and nothing is dirty.
        boolean unchanged = !(oldEntry == null && newEntry != null || oldEntry != null && newEntry == null
                || oldEntry != null && !isSameDetail(oldEntry, newEntry) || isCurrentContentChanged());
        boolean contentChanged = oldEntry != null && newEntry != null
                && isDifferent(oldEntry, newEntry);
        // nothing relevant changed, keep the current view
        if (unchanged && !contentChanged && !amendChanged && !isCurrentContentChanged()) {
            return;
        }
        if (newEntry == null) {
            clearDiff();
            return;
        }
        // Reaching here with the same detail and the same flag means only the content moved, so
        // the view is kept and only refreshed.
        if (unchanged && !amendChanged) {
            Assertions.assertTrue(contentChanged);
        } else if (!sameEntry) {
            rememberScrollPosition();
            resetView();
        }
        ScrollTarget scrollTarget;
        if (oldEntry != null) {
            scrollTarget = chooseAnchorMode(sameEntry, oldAmend, newAmend, false, false);
        } else {
            scrollTarget = ScrollTarget.TO_FIRST_CHANGE;
        }
        scrollTo(newEntry, scrollTarget);
    }

    private Consumer createCallback(RevisionFileEntry entry) {
        // Amend mode routes hunk actions through the revert confirmation for the entry's file;
        // otherwise the shared default is used.
        return amend ? createRevertHandler(entry.getPath()) : immediateRunner;
    }

    private void updateLabels() {
        if (amend) {
            setFindState(new AmendLabels(this));
        } else {
            setFindState(new NormalLabels(this));
        }
    }

    /**
     * Two nulls count as the same entry; one null and one non-null never do.
     */
    private static boolean isSameEntry(@Nullable RevisionFileEntry one, @Nullable RevisionFileEntry two) {
        if (one != null && two != null) {
            return FilePath.isSameLocation(one.getRepository(), two.getRepository()) &&
                    Objects.equals(one.getKey(), two.getKey());
        } else {
            return one == null && two == null;
        }
    }

    /**
     * Same entry and same modification stamp; a changed stamp forces the view to rebuild.
     */
    private static boolean isSameDetail(RevisionFileEntry one, RevisionFileEntry two) {
        return isSameEntry(one, two) && Objects.equals(RepositoryRefreshChecks.toCacheEntry(one),
                RepositoryRefreshChecks.toCacheEntry(two));
    }
}
