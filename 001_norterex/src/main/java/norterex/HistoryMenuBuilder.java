/*
 * Fills a menu with a repository's commit-message history, followed by Forget, Reset to Default
 * and Clear History items. Each history entry and the current message are run through the comment
 * handler first, so they are compared after the same processing.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryMenuBuilder {
    public static void populateHistoryMenu(@NotNull CommitMessages messages, @NotNull RepositoryInfo repository,
            @Nullable String current, @NotNull MenuBuilder menu, @NotNull CommentLineHandler commentHandler,
            @NotNull Consumer<String> action) {
        if (messages == null) {
            throwNullArgument(0);
        }
        if (repository == null) {
            throwNullArgument(1);
        }
        if (menu == null) {
            throwNullArgument(2);
        }
        if (commentHandler == null) {
            throwNullArgument(3);
        }
        if (action == null) {
            throwNullArgument(4);
        }
        String currentProcessed = current != null ? commentHandler.processMessage(current) : null;
        List history = messages.getHistory(repository);
        // Set to 1 once any processed entry equals the processed current message; it acts as a
        // flag for the Forget item, and a null current message never sets it.
        int found = 0;
        if (history.size() > 0) {
            Set seen = new HashSet<>();
            for (String entry : (List<String>) history) {
                String processed = commentHandler.processMessage(entry);
                // The match is tested before the duplicate check, so a matching entry still sets
                // found even when its key was already seen.
                boolean matches = processed.equals(currentProcessed);
                if (matches) {
                    found = 1;
                }
                String key = CommitMessages.collapseWhitespace(processed);
                // Empty keys are dropped, and only the first entry for each collapsed key is
                // added. Its label is the collapsed text, while the action receives the processed
                // text.
                if (key.length() > 0 && seen.add(key)) {
                    menu.add(new EntryMenuItem(key, matches, processed, action));
                }
            }
        } else {
            menu.addDisabledItem("<no entry>");
        }
        menu.markSeparatorNeeded();
        menu.add(new ForgetMenuItem(repository, messages, found != 0 ? currentProcessed : null));
        // Reset to Default is enabled when the current message differs from the repository's
        // stored one; Objects.equals treats two nulls as equal.
        menu.add(new ResetDefaultMenuItem(repository, messages,
                !Objects.equals(current, CommitMessages.readRepositoryMessage(repository))));
        menu.add(new ClearHistoryMenuItem(repository, messages));
    }

    /**
     * Maps call-site indices to parameter positions, skipping the nullable current message: index
     * 2, the menu, reports 3.
     */
    private static void throwNullArgument(int i) {
        Object[] args = new Object[1];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "3";
                break;
            case 3:
                args[0] = "4";
                break;
            case 4:
                args[0] = "5";
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
