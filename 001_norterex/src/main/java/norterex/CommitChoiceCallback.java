package norterex;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Affirm passes the primary set, cancel the secondary one.
 */
class CommitChoiceCallback
extends AbstractOptionListener {
    final Consumer callback;
    final Set primarySet;
    final Set secondarySet;

    CommitChoiceCallback(LogViewModel viewModel, Consumer consumer, Set set, Set set2) {
        this.callback = consumer;
        this.primarySet = set;
        this.secondarySet = set2;
    }

    @Override
    protected void resetCache() {
        this.callback.accept(this.primarySet);
    }

    @Override
    protected void onCancel() {
        this.callback.accept(this.secondarySet);
    }
}
