/*
 * Menu action that resets a repository's commit message by storing null for it. The caller decides
 * whether it is enabled; HistoryMenuBuilder enables it only when the current message differs from
 * the repository's stored message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetDefaultMenuItem extends Action {
    @NotNull
    private final RepoPaths repository;
    private final CommitMessages historyStore;

    ResetDefaultMenuItem(@NotNull RepoPaths repository, @NotNull CommitMessages historyStore, boolean enabled) {
        if (repository == null) {
            throwNullArgument(0);
        }
        if (historyStore == null) {
            throwNullArgument(1);
        }
        this.repository = repository;
        this.historyStore = historyStore;
        setText("Reset to Default");
        setEnabled(enabled);
    }

    @Override
    protected void execute() {
        historyStore.storeMessage(repository, null);
    }

    /**
     * Index 0 reports the repository argument and index 1 the history store.
     */
    private static void throwNullArgument(int i) {
        Object[] args = new Object[1];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
