/*
 * Callback over a RootVcsNode, two collections and an optional second node, answering a boolean.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface RootNodeVisitor {

    boolean visit(RootVcsNode node, Collection collection, Collection otherCollection, @Nullable RootVcsNode otherNode);
}
