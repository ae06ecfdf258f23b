/*
 * Menu action that clears the stored message history of one repository. Its enabled state is
 * decided once, in the constructor, from the history's current size, so an empty history gives a
 * disabled item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ClearHistoryMenuItem extends Action {
    @NotNull
    private final RepoPaths repository;
    private final CommitMessages historyStore;

    ClearHistoryMenuItem(@NotNull RepoPaths repository, @NotNull CommitMessages historyStore) {
        if (repository == null) {
            throwNullArgument(0);
        }
        if (historyStore == null) {
            throwNullArgument(1);
        }
        this.repository = repository;
        this.historyStore = historyStore;
        setText("Clear History");
        setEnabled(historyStore.getHistory(repository).size() > 0);
    }

    @Override
    protected void execute() {
        historyStore.clearHistory(repository);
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
