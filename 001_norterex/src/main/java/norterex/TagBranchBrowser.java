/*
 * Branch panel that shows the branch and tag overview for one selected repository. setSelection
 * runs on the SWT thread and stores the location. Unless the location is unchanged and sync is
 * false, it builds a new BranchOverviewRefresher and installs it through setFilter; a null
 * selection installs null. Each refresher gets the panel itself as its view, along with the
 * current branch content and the selection's commit net. All refreshers of one panel share a
 * single commit cache.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagBranchBrowser extends BranchPanel {
    private final BranchRepoContext context;
    /**
     * Created once per panel and handed to every refresher it builds, so successive refreshes
     * share it.
     */
    private final ObjectHolder commitCache = new ObjectHolder();
    private final Registry settings;
    private final NetProvider commitNet;
    /**
     * Null until setSelection stores a location; isCurrent compares content sources against it.
     */
    private RepoPaths selection;

    /**
     * filterDelegate is the only argument that may be null; the constructor repeats these checks
     * under its own indexes.
     */
    public static TagBranchBrowser create(@NotNull BranchRepoContext context, @NotNull ViewDependencies dependencies, @Nullable FilterDelegate filterDelegate, @NotNull BranchTreeBuilder treeBuilder, @NotNull Registry settings, @NotNull NetProvider commitNet) {
        if (context == null) {
            throwNotNull(0);
        }

        if (dependencies == null) {
            throwNotNull(1);
        }

        if (treeBuilder == null) {
            throwNotNull(2);
        }

        if (settings == null) {
            throwNotNull(3);
        }

        if (commitNet == null) {
            throwNotNull(4);
        }
        return new TagBranchBrowser(treeBuilder, context, dependencies, filterDelegate, settings, commitNet);
    }

    private TagBranchBrowser(@NotNull BranchTreeBuilder treeBuilder, @NotNull BranchRepoContext context, @NotNull ViewDependencies dependencies, @Nullable FilterDelegate filterDelegate, @NotNull Registry settings, @NotNull NetProvider commitNet) {
        if (treeBuilder == null) {
            throwNotNull(5);
        }
        if (context == null) {
            throwNotNull(6);
        }
        if (dependencies == null) {
            throwNotNull(7);
        }
        if (settings == null) {
            throwNotNull(8);
        }
        if (commitNet == null) {
            throwNotNull(9);
        }
        super(treeBuilder, dependencies, filterDelegate, RefColorProvider.empty());
        this.context = context;
        this.settings = settings;
        this.commitNet = commitNet;
    }

    @Override
    public boolean isCurrent(@Nullable BranchContent pt) {
        return FilePath.isSameLocation(selection, (pt != null) ? pt.getSource() : null);
    }

    public void setSelection(@Nullable RepoPaths selection, boolean sync) {
        DisplayManager.checkSwtThread();

        boolean areLocationsEqual = FilePath.isSameLocation(selection, this.selection);

        // skip the refresh if the location is unchanged, unless sync is set
        if (!sync && areLocationsEqual) {
            return;
        }

        // The location is stored before refreshFor, so isCurrent already matches the new selection
        // while the refresher is built.
        this.selection = selection;
        this.refreshFor(selection);
    }

    private void refreshFor(@Nullable RepoPaths selection) {
        BranchOverviewRefresher refresher;
        if (selection != null) {
            refresher = new BranchOverviewRefresher(selection, this.currentBranch(),
                                                    this.commitNet.getCommitNet(selection),
                                                    this.context.getClientFactory(),this.context.getRepo(), this,
                                                    this.settings, this.context.getLockStore(), this.commitCache);
        } else {
            refresher = null;
        }
        this.setFilter(refresher);
    }

    /**
     * Maps a check index to the zero-based argument position. create and the constructor order
     * their parameters differently, so index 2 (treeBuilder in create) reports "3", while index 5
     * (treeBuilder in the constructor) reports "0".
     */
    private static void throwNotNull(int i) {
        Object[] os = new Object[1];
        switch (i) {
            case 1:
            case 6:
                os[0] = "1";
                break;
            case 2:
                os[0] = "3";
                break;
            case 3:
            case 8:
                os[0] = "4";
                break;
            case 4:
            case 9:
                os[0] = "5";
                break;
            case 7:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
                break;
        }
        String s = String.format("Argument %s for @NotNull parameter must not be null", os);
        throw new IllegalArgumentException(s);
    }
}
