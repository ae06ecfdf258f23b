/*
 * Keeps a stack of attribute nodes so that each pushed node's parent is the latest node whose
 * prefix begins the new prefix.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class AttributeStack {

    private final List<AttributeNode> stack = new ArrayList<>();

    public AttributeNode push(String prefix, PathFilter filter) {
        if (prefix.startsWith("/")) {
            throw new RuntimeException();
        }
        // An empty prefix begins every string, so a root pushed with "" is never popped here.
        while (stack.size() > 0 && !prefix.startsWith(stack.getLast().getPrefix())) {
            stack.removeLast();
        }
        AttributeNode parent = stack.size() > 0 ? stack.getLast() : null;
        AttributeNode node = new AttributeNode(filter, prefix, parent);
        stack.add(node);
        return node;
    }
}
