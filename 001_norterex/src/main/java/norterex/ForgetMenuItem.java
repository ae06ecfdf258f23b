/*
 * Menu action that removes one entry from a repository's message history. It is enabled only when
 * selectedEntry is non-null. HistoryMenuBuilder passes the processed current message there only
 * when it matched a history entry, so the item is greyed out otherwise.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForgetMenuItem extends Action {
    @NotNull
    private final RepoPaths repository;
    private final CommitMessages historyStore;
    @Nullable
    private final String selectedEntry;

    ForgetMenuItem(@NotNull RepoPaths repository, @NotNull CommitMessages historyStore,
            @Nullable String selectedEntry) {
        if (repository == null) {
            throwNullArgument(0);
        }
        if (historyStore == null) {
            throwNullArgument(1);
        }
        this.repository = repository;
        this.historyStore = historyStore;
        this.selectedEntry = selectedEntry;
        setText("Forget");
        setEnabled(selectedEntry != null);
    }

    @Override
    protected void execute() {
        historyStore.removeFromHistory(repository, selectedEntry);
    }

    /**
     * Index 0 reports the repository argument and index 1 the history store; selectedEntry is
     * nullable and not checked.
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
