package norterex;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Confirms by passing an empty set to the callback.
 */
class EmptySelectionAction
extends OptionHandler2 {
    final Consumer callback;

    EmptySelectionAction(LogViewModel viewModel, Consumer consumer) {
        this.callback = consumer;
    }

    @Override
    protected void resetCache() {
        this.callback.accept(Set.of());
    }
}
