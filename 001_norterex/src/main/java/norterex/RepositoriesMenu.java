/*
 * Fills the Repositories popup. build registers the menu as its own option source. fillMenu lists
 * repositories not in use, each as an item that opens it, then adds a separator and the
 * select-obsolete action. visibleRepositories filters the locator's list in order: it drops in-use
 * entries and keeps only the first maxNonFavorite of the rest. Favorites are exempt from that cap
 * when applyFavorites is set. Both caps are read once in the static initializer, so later changes
 * to the properties are not seen by this class.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RepositoriesMenu implements MenuFiller, PanelContent {
    private static final int maxRepositories;

    private static final int maxNonFavorite;

    private final ActionRegistry actionRegistry;

    final RepositoryHistory history;


    public static PanelContent create(final ActionRegistry actionRegistry, final RepositoryHistory history) {
        return new RepositoriesMenu(actionRegistry, history);
    }

    @NotNull
    public static List<RepositoryListEntry> visibleRepositories(final RepositoryLocator directoryIndex, final boolean applyFavorites) {
        // With a cap of 2 and applyFavorites on, A (in use), B (favorite), C, D, E give B, C, D.
        // With applyFavorites off, B counts against the cap, giving B, C.
        int nonFavoriteCount = RepositoriesMenu.maxNonFavorite;
        // Filtering works on a fresh ArrayList, so removals through the iterator leave the
        // locator's collection untouched.
        final List<RepositoryListEntry> repositories = new ArrayList<>(directoryIndex.getRepositories());
        final Iterator<RepositoryListEntry> iter = repositories.iterator();
        while (iter.hasNext()) {
            final RepositoryListEntry repository = iter.next();
            if (repository.isInUse()) {
                iter.remove();
            }
            else {
                if (applyFavorites && repository.isFavorite()) {
                    continue;
                }
                if (nonFavoriteCount == 0) {
                    iter.remove();
                }
                else {
                    --nonFavoriteCount;
                }
            }
        }
        if (repositories == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return repositories;
    }

    private RepositoriesMenu(final ActionRegistry actionRegistry, final RepositoryHistory history) {
        this.actionRegistry = actionRegistry;
        this.history = history;
    }

    @Override
    public void build(@NotNull final ItemAppender appender) {
        if (appender == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        appender.addOptions(this);
    }

    @Override
    public void fillMenu(@NotNull final MenuBuilder menu) {
        if (menu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        final RepositoryLocator directoryIndex = this.history.getRepositoryLocator();
        int done = 0;
        // false gives favorites no exemption from the non-favorite cap here.
        final List<RepositoryListEntry> favorites = visibleRepositories(directoryIndex, false);
        for (final RepositoryListEntry repository : favorites) {
            if (repository.isInUse()) {
                continue;
            }
            // Each item shows the locator's full name for the entry; running it opens just that
            // repository through the history.
            menu.add(new RepositoryMenuItem(this, directoryIndex.getFullName(repository), repository));
            ++done;
            if (done > RepositoriesMenu.maxRepositories) {
                break;
            }
        }
        // The separator and the obsolete-repositories action are added even when no repository is
        // listed.
        menu.markSeparatorNeeded();
        menu.add(this.actionRegistry.getAction(ActionIds.repositorySelectObsolete));
    }

    static {
        maxRepositories = new RepositoriesMaxCountProp().getValue();
        maxNonFavorite = new NonFavoriteMaxCountProp().getValue();
    }
}
