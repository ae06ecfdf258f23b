/*
 * Option handler that passes the set captured at construction to the consumer when resetCache
 * fires. confirmSelection uses it to commit branches once the user confirms.
 */
package norterex;

import java.util.Set;
import java.util.function.Consumer;

class StagedSelectionAction
extends OptionHandler2 {
    final Consumer callback;
    final Set selection;

    StagedSelectionAction(LogViewModel viewModel, Consumer consumer, Set set) {
        this.callback = consumer;
        this.selection = set;
    }

    @Override
    protected void resetCache() {
        this.callback.accept(this.selection);
    }
}
