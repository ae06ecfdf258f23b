package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the relations per repository root and shows them in the branch panel.
 */
public class IncomingMarkerManager extends ProviderStatusModel {

    /**
     * Whether branch entries with incoming relations get marked.
     */
    private static final boolean displayIncomingMarkers = SystemProperties.getBoolean("wtWindow.provider.displayIncomingMarkers", false);

    @NotNull
    private final ReviewService registry;

    private final RequestsLinkPanel panel;

    private final RepositoryClientFactory sink;

    private final ShellScope options;

    /** Relations by repository root path. */
    private final Map markersByPath = new HashMap();

    public IncomingMarkerManager(@NotNull List activeRepository, @NotNull ReviewService registry, @NotNull ServiceLocator ps, @NotNull RequestsLinkPanel panel, @NotNull RepositoryClientFactory sink, @NotNull ShellScope options) {
        super(ps, true);
        this.registry = registry;
        this.panel = panel;
        this.sink = sink;
        this.options = options;
        // Every branch selection change retargets the anchor and redraws the markers on the SWT
        // thread.
        panel.addListener(ignored -> {
            DisplayManager.checkSwtThread();
            selectAnchor(panel.getSelectedBranch());
            applyMarkers();
        });
    }

    @NotNull
    protected ProviderOperation createRequestOperation(@NotNull SourceSelection selection, boolean noFallback, @Nullable Set filter, @NotNull RequestProvider fallback, @NotNull ServiceLocator environment) {
        ProviderOperation operation = fallback.createSynchronizer(selection, noFallback, filter, sink, this, environment, options);
        return operation;
    }

    @Override
    public boolean isDisposed() {
        return this.panel.isDisposed();
    }

    @Override
    @Nullable
    protected BranchContent getCurrentAnchor() {
        return this.panel.getSelectedBranch();
    }

    @Override
    @Nullable
    protected ItemProvider resolveInfo(@NotNull SourceSelection persistent) {
        return findProvider((BranchContent) persistent);
    }

    @Override
    @NotNull
    protected ProviderOperation createOperation(@NotNull SourceSelection selection, boolean noFallback, @Nullable Set filter, @NotNull ItemProvider itemProvider, @NotNull ServiceLocator environment)
    {
        return createRequestOperation(selection, noFallback, filter, (RequestProvider) itemProvider, environment);
    }

    /**
     * Returns the request provider for the branch content's source, or {@code null} if there is none.
     */
    @Nullable
    protected RequestProvider findProvider(@NotNull BranchContent persistent) {
        // Sources whose service is not a RequestProvider get no provider, and their markers are
        // cleared.
        return this.registry.resolve(persistent.getSource()) instanceof RequestProvider provider ? provider : null;
    }

    /**
     * Stores the relations for the selection's root path (or drops them for {@code null}), then updates markers and status.
     */
    public void setMarkers(@NotNull SourceSelection selection, @Nullable Collection visible, boolean ignored , @Nullable String text, @Nullable String details) {
        DisplayManager.checkSwtThread();
        Path path = selection.getSource().getRootPath();
        if(visible!= null) {
            // The collection is copied, so later changes by the caller don't affect stored
            // markers.
            markersByPath.put(path, new HashSet(visible));
        } else {
            // A null collection clears the entry, and the link is then hidden.
            markersByPath.remove(path);
        }
        applyMarkers();

        // The ignored flag is passed on as the third refresh argument.
        setStatus(text, false, ignored, details);
    }

    /**
     * Drops the relations stored for the repository root path, then updates the markers.
     */
    public void clearMarkers(@NotNull Path path) {
        markersByPath.remove(path);
        applyMarkers();
    }

    /**
     * Marks branch entries that have incoming relations and updates the requests link.
     */
    private void applyMarkers() {
        BranchContent persistent = panel.getSelectedBranch();
        if (persistent == null) {
            panel.setupObsoleteFilter();
            return;
        }

        List list = persistent.getRefList();
        Map entries = new HashMap();
        // Earlier incoming markers are cleared from every entry before new ones are set, so
        // relations that were removed don't leave stale marks.
        for (Object element : list) {
            BranchNode entry = (BranchNode) element;
            entries.put(entry.getState(), entry);
            if (entry.getExtra() instanceof IncomingItemsGroup) {
                entry.setExtra(null);
            }
        }

        Set list2 = (Set) markersByPath.get(persistent.getSource().getRootPath());
        // No stored relations for this root means nothing to show, so the link is hidden.
        if (list2 == null) {
            panel.setupObsoleteFilter();
            return;
        }
        final RequestProvider provider = findProvider(persistent);
        if (provider == null) {
            panel.setupObsoleteFilter();
            return;
        }
        ChangeGroup group = provider.getSnapshot();
        if (displayIncomingMarkers) {
            RemoteConfig config = persistent.getQuery();
            for (Object element : list2) {
                DirectedRelation edge = (DirectedRelation) element;
                ScanSnapshot synchronizer = edge.getEdge();

                // Only in and inout relations mark a branch; out-only relations are skipped.
                if (!edge.getDirection().isReadable()) {
                    continue;
                }
                BranchNode entry = AbstractPullRequestProvider.findBrowserEntry(synchronizer.getBranchRef(), entries, config);
                if (entry != null) {
                    entry.setExtra(new IncomingItemsGroup(provider.getSnapshot()));
                }
            }

            // Need to refresh branch browser once extras list added.
            panel.refresh();
        }

        // An empty stored set still hides the link; a non-empty one shows the requests' title, like
        // "Pull Requests", and hands their plural noun to the opener.
        if (list2.isEmpty()) {
            panel.setupObsoleteFilter();
        } else {
            panel.showLink(group.getTitlePlural(), group.getPlural());
        }
    }

}
