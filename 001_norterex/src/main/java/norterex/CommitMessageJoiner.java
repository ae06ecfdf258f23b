package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Joins the messages of several commits into one, as for a squash.
 */
public final class CommitMessageJoiner {
    private CommitMessageJoiner() {
    }

    /**
     * The messages of the entries in their order, each message once, separated by an empty line.
     * Null and blank messages are skipped; trailing whitespace is removed.
     */
    @NotNull
    public static String joinUniqueMessages(@NotNull List entries, @NotNull Function<Object, String> messageOf) {
        // The set keeps each message at its first position and drops repeats; for example, A, B, A
        // joins to A, an empty line, then B.
        Set<String> messages = new LinkedHashSet<>();
        for (Object entry : entries) {
            String message = messageOf.apply(entry);
            if (message == null) {
                continue;
            }
            // Stripping before adding lets messages that differ only in trailing whitespace count
            // as one.
            message = message.stripTrailing();
            if (!message.isBlank()) {
                messages.add(message);
            }
        }
        // With no kept message, the result is the empty string.
        return String.join("\n\n", messages);
    }
}
