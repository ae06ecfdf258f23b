/*
 * Tracks which repository root and provider information are selected, runs provider loads through
 * one serial queue per root, and derives the status icon and text shown by the toolbar item.
 * Subclasses supply the current anchor, the provider info for an anchor, and operations. Selection
 * changes go through updateSelection, which fires both listener sets; loads are started from the
 * SWT thread by selectAnchor, reload or file changes. Load progress, status flags and pending text
 * are set from outside, and each change notifies refresh listeners after the lock is released.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public abstract class ProviderStatusModel implements DisposalCondition, RepositoryFileChangeListener {

    /**
     * One queue per repository root path; entries are created lazily in load and cancelled on
     * removal or when the cache is cleared.
     */
    private final Map<Path, SerialTaskQueue> loaders = new HashMap<>();
    private final ChangeNotifier changeListeners = new ChangeNotifier();
    private final ChangeNotifier refreshListeners = new ChangeNotifier();
    final ServiceLocator application;
    private final boolean trackingEnabled;
    @Nullable
    private RepoPaths selectedRoot;
    @Nullable
    private ItemProvider selectedInfo;
    /**
     * Number of loads in progress; isLoading reports true while it is above zero.
     */
    private int activeCount;
    @Nullable
    private String statusTitle;
    @Nullable
    private String statusDescription;
    private boolean notAllPagesRead;
    private boolean notAllCommentsRead;
    @Nullable
    private String pendingStatusText;

    protected ProviderStatusModel(@NotNull ServiceLocator application, boolean trackingEnabled) {
        this.application = application;
        this.trackingEnabled = trackingEnabled;
    }

    protected abstract ItemProvider resolveInfo(@NotNull SourceSelection anchor);

    @Nullable
    protected abstract SourceSelection getCurrentAnchor();

    @Nullable
    protected abstract ProviderOperation createOperation(@NotNull SourceSelection anchor, boolean interactive, @Nullable Set items, @NotNull ItemProvider info, @NotNull ServiceLocator application);

    /**
     * The root argument is not consulted: any root counts as handled while provider info is
     * selected.
     */
    @Override
    public final synchronized boolean isFileHandled(@NotNull RepoPaths root) {
        return this.selectedInfo != null;
    }

    @Override
    public final void onChangeSet(@NotNull ChangeListener2 listener) {
        this.changeListeners.addListener(listener);
    }

    /**
     * Reloads interactively only when the changed root is the same location as the current
     * anchor's root.
     */
    @Override
    public final void onFileChanged(@NotNull RepoPaths root) {
        SourceSelection anchor = this.getCurrentAnchor();
        if (anchor == null) {
            return;
        }
        RepoPaths path = anchor.getSource();
        if (!FilePath.isSameLocation(new FilePath(root.getRootPath()), new FilePath(path.getRootPath()))) {
            return;
        }
        this.reload(true);
    }

    /**
     * Every queue is cancelled before the map is emptied, so no load for any root keeps running
     * against a dropped entry.
     */
    public final void clearCache() {
        synchronized (this) {
            for (Path path : this.loaders.keySet()) {
                SerialTaskQueue loader = this.loaders.get(path);
                loader.cancel();
            }
            this.loaders.clear();
        }
    }

    public final void addRefreshListener(@NotNull ChangeListener2 listener) {
        this.refreshListeners.addListener(listener);
    }

    /**
     * Cancels any load queued for the anchor's root, then runs the operation synchronously on the
     * calling thread with no output and Flag.NONE; a CancelledException4 is rethrown wrapped in
     * BugException.
     */
    final void runOperation(SourceSelection anchor, @NotNull ProviderOperation operation) {
        Path path = anchor.getSource().getRootPath();
        synchronized (this) {
            TaskScheduler loader = this.loaders.get(path);
            if (loader != null) {
                loader.cancel();
            }
        }
        try {
            operation.execute(TextSink.NONE, Flag.NONE);
        } catch (CancelledException4 e) {
            throw new BugException(e);
        }
    }

    public final synchronized void removeLoader(Path path) {
        TaskScheduler loader = this.loaders.remove(path);
        if (loader != null) {
            loader.cancel();
        }
    }

    /**
     * Does nothing when no anchor is current.
     */
    final void reload(boolean interactive) {
        SourceSelection anchor = this.getCurrentAnchor();
        if (anchor == null) {
            return;
        }
        this.load(anchor, interactive);
    }

    /**
     * Priority order: no provider gives the no-provider icon, then a status title gives the hover
     * image, then incomplete pages or comments give the disabled image, then a description gives
     * the badge image, otherwise the normal image.
     */
    @Nullable
    final synchronized Image getStatusImage() {
        ImageSet icons = this.selectedInfo != null ? this.selectedInfo.getMode() : null;
        if (icons == null) {
            return Icons.getSmallNoHostingProviderImage();
        }
        if (this.statusTitle != null) {
            return icons.getHoverImage();
        }
        if (this.notAllPagesRead || this.notAllCommentsRead) {
            return icons.getDisabledImage();
        }
        if (this.statusDescription != null) {
            return icons.getBadgeImage();
        }
        return icons.getNormalImage();
    }

    /**
     * Priority order: empty without a provider, then pending text, title, unread pages, unread
     * comments and description; otherwise a prompt to refresh from the provider's label.
     */
    @NotNull
    final synchronized String getStatusText() {
        if (this.selectedInfo == null) {
            return "";
        }
        if (this.pendingStatusText != null) {
            String string = this.pendingStatusText;
            return string;
        }
        if (this.statusTitle != null) {
            String string = this.statusTitle;
            return string;
        }
        if (this.notAllPagesRead) {
            String string = "Not all " + this.selectedInfo.getSnapshot().getName() + " have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
            return string;
        }
        if (this.notAllCommentsRead) {
            return "Not all comments have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
        }
        if (this.statusDescription != null) {
            String string = this.statusDescription;
            return string;
        }
        String string = "Refresh information from " + this.selectedInfo.getSnapshot().getLabel() + ".";
        return string;
    }

    final synchronized boolean isLoading() {
        return this.activeCount > 0;
    }

    /**
     * Decrementing requires a positive count, checked by assertion; listeners are notified outside
     * the lock.
     */
    void updateLoadingCount(boolean increment) {
        synchronized (this) {
            if (increment) {
                ++this.activeCount;
            } else {
                Assertions.assertTrue(this.activeCount > 0);
                --this.activeCount;
            }
        }
        this.notifyListeners();
    }

    /**
     * The four status fields are replaced together under the lock, so getStatusImage and
     * getStatusText never see a half-updated set.
     */
    public final void setStatus(@Nullable String title, boolean notAllComments, boolean notAllPages, @Nullable String description) {
        synchronized (this) {
            this.statusTitle = title;
            this.notAllPagesRead = notAllPages;
            this.notAllCommentsRead = notAllComments;
            this.statusDescription = description;
        }
        this.notifyListeners();
    }

    /**
     * Updates the selection first, then starts a non-interactive load unless refreshIfStale finds
     * the root already covered.
     */
    protected final void selectAnchor(@Nullable SourceSelection anchor) {
        this.updateSelection(anchor);
        this.refreshIfStale(anchor, false);
    }

    /**
     * A load is skipped when no provider resolves, or when a queue already exists for the root and
     * either the provider accepts the path or the queue is busy; otherwise the load runs after the
     * lock is released.
     */
    private void refreshIfStale(@Nullable SourceSelection anchor, boolean interactive) {
        if (anchor == null) {
            return;
        }
        synchronized (this) {
            ItemProvider info = this.resolveInfo(anchor);
            if (info == null) {
                return;
            }
            RepoPaths path = anchor.getSource();
            Path source = path.getRootPath();
            SerialTaskQueue loader = this.loaders.get(source);
            if (loader != null) {
                if (info.accepts(path)) {
                    return;
                }
                if (loader.isBusy()) {
                    return;
                }
            }
        }
        this.load(anchor, interactive);
    }

    /**
     * Must run on the SWT thread. The queue for the root is created before the selection is
     * updated, so it exists even when no provider resolves and nothing is submitted.
     */
    private void load(@NotNull SourceSelection anchor, boolean interactive) {
        DisplayManager.checkSwtThread();
        Path path = anchor.getSource().getRootPath();
        synchronized (this) {
            SerialTaskQueue loader = this.loaders.get(path);
            if (loader == null) {
                this.loaders.put(path, new SerialTaskQueue(this.application.getExecutor()));
            }
        }
        ItemProvider info = this.updateSelection(anchor);
        if (info == null) {
            return;
        }
        LoadTask task = new LoadTask(this, anchor, interactive, info);
        this.loaders.get(path).submit(task);
    }

    void setPendingStatusText(@Nullable String text) {
        synchronized (this) {
            this.pendingStatusText = text;
        }
        this.notifyListeners();
    }

    /**
     * Provider info is resolved only if tracking is enabled, an anchor exists and hosting
     * providers are enabled in the tree model. An unchanged root and identical info return early
     * without firing listeners. Losing the provider for a non-null root removes and cancels that
     * root's queue.
     */
    @Nullable
    private synchronized ItemProvider updateSelection(@Nullable SourceSelection anchor) {
        RepoPaths newRoot = anchor != null ? anchor.getSource() : null;
        ItemProvider newInfo = null;
        if (this.trackingEnabled && anchor != null && this.application.getTreeModel().isEnableHostingProvider()) {
            newInfo = this.resolveInfo(anchor);
        }
        if (FilePath.isSameLocation(newRoot, this.selectedRoot) && newInfo == this.selectedInfo) {
            return newInfo;
        }
        this.selectedRoot = newRoot;
        this.selectedInfo = newInfo;
        if (this.selectedInfo == null && newRoot != null) {
            Path root = newRoot.getRootPath();
            this.removeLoader(root);
        }
        this.changeListeners.fireChanged(this);
        this.refreshListeners.fireChanged(this);
        return newInfo;
    }

    private void notifyListeners() {
        this.refreshListeners.fireChanged(this);
    }
}
