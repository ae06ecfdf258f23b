/*
 * Implements a repository tree panel that can show a filtered copy of its nodes. While a filter
 * predicate is set, setRoot copies the matching part of the incoming tree into a private root and
 * displays that copy in place of the original. setFilter swaps the predicate on the SWT thread,
 * reselects the root, and makes sure a node carrying a repository stays selected when one exists.
 * The two private helpers check the current selection and search the filtered tree for such a
 * node.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilterableTree extends RepoTreePanel {
    /**
     * Reused root that copyFiltered refills from the incoming tree on every setRoot while a filter
     * is active.
     */
    private final RepoNode rootNode2 = new RepoNode();
    @Nullable
    private Predicate filter;

    public FilterableTree(NodeTextRenderer view, RepositoryLocator locator, Registry bookmarks) {
        super(view, new EntryChildrenProvider(), locator, bookmarks, ViewMode.standard);
    }

    @Override
    protected void setRoot(RepoNode root, RepoNode node2) {
        if (this.filter == null) {
            super.setRoot(root, node2);
        } else {
            this.rootNode2.copyFiltered(node2, this.filter);
            super.setRoot(this.rootNode2, node2);
        }

    }

    /**
     * The listener runs on every selection change in the tree; the control must exist already.
     */
    public final void setChangeListener(@NotNull Runnable listener) {
        this.getTree().addListener(SWT.Selection, (event) -> listener.run());
    }

    public final void setFilter(@Nullable Predicate filter) {
        DisplayManager.checkSwtThread();
        Predicate previous = this.filter;
        // Filters are compared by reference, so setting the same object again does nothing, while
        // a new but equivalent lambda triggers a full refresh.
        if (filter != previous) {
            this.filter = filter;
            this.selectRoot();
            if (filter != null) {
                // removeMatching with an always-true predicate runs only when going from no filter
                // to a filter, not when one filter replaces another.
                if (previous == null) {
                    this.removeMatching((Predicate<ExpandableNode>) (unused) -> {
                        return true;
                    });
                }

                // If no selected node holds a repository, the first repository found under the
                // filtered root is selected; nothing changes when none exists.
                if (!this.containsMatch(this.getSelectedNodes())) {
                    RepositoryListEntry node = this.findMatchingNode(this.rootNode2);
                    if (node != null) {
                        this.selectItems(Collections.singleton(node));
                    }
                }
            } else {
                // Clearing the filter calls removeMarked instead of searching for a new selection.
                this.removeMarked();
            }
        }
    }

    /**
     * Returns true at the first node that has a repository; an empty set returns false.
     */
    private boolean containsMatch(Set nodes) {
        Iterator iterator = nodes.iterator();

        RepoNode c;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            c = (RepoNode) iterator.next();
        } while (c.getRepository() == null);

        return true;
    }

    @Nullable
    private RepositoryListEntry findMatchingNode(RepoNode c) {
        RepositoryListEntry repository = c.getRepository();
        if (repository != null) {
            return repository;
        } else {
            Iterator iterator = c.getChildren().iterator();

            RepositoryListEntry x;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                RepoNode next = (RepoNode) iterator.next();
                x = this.findMatchingNode(next);
            } while (x == null);

            return x;
        }
    }
}
