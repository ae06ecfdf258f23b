/*
 * Tree node that ties a SubtreeGraphRow model to its CheckoutParams owner and a required Connector
 * context, with two child lists and two mutable fields the constructor leaves null; it prints as
 * its model.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ChangeNode {
    final CheckoutParams owner;
    final SubtreeGraphRow model;
    @NotNull
    final Connector context;
    final List children = new ArrayList();
    final List<ChangeNode> entries = new ArrayList<>();
    ContextHolder loader;
    ProcessStatus reader;

    protected ChangeNode(CheckoutParams owner, SubtreeGraphRow model, @NotNull Connector context) {
        this.owner = owner;
        this.model = model;
        this.context = context;
    }

    @Override
    public String toString() {
        return this.model.toString();
    }
}
