/*
 * The mutable model behind the repository tree: the root, group nodes identified by name, and leaf
 * nodes that each wrap one HostingAccountInfo. update rebuilds the children from a map of group
 * name to repositories. It reuses existing group nodes whose names are still present and drops
 * everything else. Both update and setChildren sort the children by name, and getChildren exposes
 * them as a read-only view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class RepositoryTreeNode {

    private final List children;
    String name;
    HostingAccountInfo repository;

    public RepositoryTreeNode() {
        this.children = new ArrayList();
    }

    private RepositoryTreeNode(@NotNull HostingAccountInfo repository) {
        this.children = new ArrayList();
        this.name = repository.getName();
        this.repository = repository;
    }

    public RepositoryTreeNode(@NotNull String name) {
        this.children = new ArrayList();
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name != null ? this.name : "<root>";
    }

    public String getName() {
        return this.name;
    }

    public List getChildren() {
        return Collections.unmodifiableList(this.children);
    }

    // An empty key means the repositories are shown without grouping.
    public void update(Map childNames) {
        List sameLevelChildren = (List) childNames.get("");
        if (sameLevelChildren != null) {
            // An ungrouped map must contain only the empty key; mixing it with named groups fails
            // the assertion.
            Assertions.assertTrue(childNames.size() == 1);
            setChildren(sameLevelChildren);
            return;
        }
        Iterator iterator = this.children.iterator();
        while (iterator.hasNext()) {
            RepositoryTreeNode node = (RepositoryTreeNode) iterator.next();
            // Only group nodes are reused; leaf nodes left from an earlier ungrouped update are
            // removed.
            if (node.repository == null) {
                String childName = node.name;
                List children = (List) childNames.get(childName);
                if (children != null) {
                    // Consumed keys are removed so that the loop below adds only new groups; this
                    // mutates the caller's map.
                    childNames.remove(childName);
                    node.setChildren(children);
                    continue;
                }
            }
            iterator.remove();
        }
        // For example, old groups {a, c} and map {a, b}: a is kept with its new children, c is
        // dropped, and b is created, giving the sorted order a, b.
        for (Map.Entry entry : (Set<Map.Entry>) childNames.entrySet()) {
            RepositoryTreeNode node2 = new RepositoryTreeNode((String) entry.getKey());
            node2.setChildren((List) entry.getValue());
            this.children.add(node2);
        }
        sortChildren();
    }

    private void setChildren(List repositories) {
        this.children.clear();
        Iterator it = repositories.iterator();
        while (it.hasNext()) {
            HostingAccountInfo repository = (HostingAccountInfo) it.next();
            this.children.add(new RepositoryTreeNode(repository));
        }
        sortChildren();
    }

    private void sortChildren() {
        // Leaves take their name from the repository, so leaves and groups alike are ordered by
        // name.
        this.children.sort(Comparators.of((Function<RepositoryTreeNode, String>) node -> {
            return node.name;
        }));
    }
}
