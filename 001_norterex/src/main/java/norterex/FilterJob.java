/*
 * Re-filters the selector's repository list from the search field's pattern and rebuilds the tree
 * from the matches. update builds a predicate, keeps repositories whose display name or non-empty
 * URL matches, and passes them to the owner's buildTree. It then restores or picks a selection and
 * stores the tree's selected nodes as the job's items through refreshTree. The selector reads
 * those items to report the selected repository, and isDisposed ties the job's lifetime to the
 * container composite.
 */
package norterex;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class FilterJob extends PatternSearchBase {
    private final Composite container;
    final RepositorySelector owner;

    public FilterJob(RepositorySelector owner, Composite container) {
        super(owner.searchField, null);
        this.owner = owner;
        this.container = container;
        // Focusing the tree is deferred through runLater instead of being done directly in the
        // constructor.
        runLater(() -> {
            this.owner.treeViewer.focusTree();
        });
    }

    @Override
    public void update(boolean forceRefresh) {
        List filtered = filterRepositories(createFilter());
        ValueNode firstMatch = this.owner.buildTree(filtered);
        if (firstMatch != null) {
            ValueNode selected = (ValueNode) this.owner.treeViewer.getSingleSelection();
            // A selected group node counts as no selection, so the first match gets selected
            // instead.
            if (selected != null && ((RepositoryTreeNode) selected.requireValue()).repository == null) {
                selected = null;
            }
            if (selected != null) {
                ValueNode parent = (ValueNode) selected.getParent();
                // Scrolls to the enclosing group rather than the node itself, except for nodes
                // that sit directly under the root.
                this.owner.treeViewer.scrollToNode(parent == null || parent == this.owner.rootNode ? selected : parent);
            } else {
                ValueNode parent2 = (ValueNode) firstMatch.getParent();
                this.owner.treeViewer.scrollToNode(parent2 == null || parent2 == this.owner.rootNode ? firstMatch : parent2);
                this.owner.treeViewer.setSelectedNode(firstMatch);
            }
        }
        // Runs even when nothing matched, so the job's items follow the emptied tree.
        refreshTree();
    }

    @Override
    public boolean isDisposed() {
        return this.container.isDisposed();
    }

    @NotNull
    private Predicate createFilter() {
        String pattern = getPattern();
        boolean isRegex = isRegex();
        // With no pattern every name is accepted; otherwise the regex flag chooses between a regex
        // pattern and an exact pattern.
        Predicate result = pattern == null ? name -> {
            return true;
        } : isRegex ? new RegexPatternFactory(true).createPattern(pattern) : SearchPatterns.exact.createPattern(pattern);
        return result;
    }

    // Matches the display name first, then the non-empty URL.
    @NotNull
    private List filterRepositories(Predicate condition) {
        List result = (List) ((List<HostingAccountInfo>) this.owner.repositories).stream().filter(repo -> {
            if (condition.test(repo.getDisplayName())) {
                return true;
            }
            String url = repo.getUrl();
            return url.length() > 0 && condition.test(url);
        }).collect(Collectors.toList());
        return result;
    }

    final void refreshTree() {
        setItems(this.owner.treeViewer.getSelectedNodes());
    }
}
