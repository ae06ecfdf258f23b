/*
 * Provides search matching for the repositories tree. Patterns are compiled by the default
 * search-pattern factory and tested against each row's RepoNode name. The candidate list is
 * widened so that children of visible expandable rows are searched even when they are not visible
 * themselves.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class RepoSearchFilter extends HierarchyMatchFunction {

    RepoSearchFilter(RepoTreePanel owner) {
        
    }

    @Override
    @NotNull
    public Predicate createPredicate(@NotNull String pattern)
    {
        Predicate function = SearchPatterns.DEFAULT.createPattern(pattern);
        return function;
    }

    protected String extractText(@NotNull Object node)
    {
        // The cast assumes every candidate is a ValueNode whose value is a RepoNode; only the name
        // takes part in matching.
        RepoNode value = (RepoNode) ((ValueNode) node).requireValue();
        return value.getName();
    }

    @Override
    protected void collectNodesInto(AbstractNodeTree tree, Set root, List candidates)
    {
        super.collectNodesInto(tree, root, candidates);
        List roots = tree.getVisibleNodes();

        // children of expandable nodes are searched as well
        for (ValueNode node : (List<ValueNode>) roots)
        {
            // Only nodes with an expandable part contribute their child rows; addUnique also
            // receives the set passed in as root.
            RepoNode value = (RepoNode) node.requireValue();
            if (value.getExpandable() != null)
            {
                addUnique(node.getChildren(), candidates, root);
            }
        }

    }

}
