/*
 * Drives squashing of history entries: findSquashableCommits checks a selection, squash opens a
 * SquashDialog for the combined message and author, and a SquashCommitsTask later calls the
 * subclass's createSquashCommit with the first and last entry and the shared rewriteCallback.
 * Static helpers add or strip two configurable message prefixes and merge many commit messages
 * into one text without duplicates.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSquashAction<T extends HistoryEntry> {
    public static final StringProperty useCommitMessagePrefix = new LogUseCommitMessagePrefixProp();
    public static final StringProperty splitOffPrefix = new LogSplitOffFilesPrefixProp();
    /**
     * Package-visible so SquashCommitsTask can pass it to createSquashCommit.
     */
    final RewriteCallback rewriteCallback;
    private final ActionOptions actionOptions;

    protected abstract CommandHandler createSquashCommit(@NotNull T first, @NotNull T last, @NotNull String message, @Nullable PersonIdent2 author, @NotNull RewriteCallback callback);

    @NotNull
    public static String addUseCommitPrefix(@NotNull String message) {
        String prefix = useCommitMessagePrefix.getNonNullValue();
        if (!message.startsWith(prefix)) {
            message = prefix + message;
        }

        return message;
    }

    @NotNull
    public static String normalizeCommitMessage(@NotNull String message) {
        String normalized = StringUtils.trimChars(stripPrefix(stripUseCommitPrefix(message), splitOffPrefix), " ", " \r\n\t");
        return normalized;
    }

    @NotNull
    public static String stripUseCommitPrefix(@NotNull String message) {
        return stripPrefix(message, useCommitMessagePrefix);
    }

    @NotNull
    public static String joinUniqueMessages(@NotNull List items, @NotNull DisplayTextFormatter formatter) {
        StringBuilder builder = new StringBuilder();
        Set seen = new HashSet();
        Iterator iterator = items.iterator();

        while(true) {
            String text;
            do {
                if (!iterator.hasNext()) {
                    return builder.toString();
                }

                Object item = iterator.next();
                text = normalizeCommitMessage(formatter.toString(item));
            } while(!seen.add(text));

            // The separator is skipped when the previous text already ends in a newline.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
                builder.append('\n');
            }

            builder.append(text);
        }
    }

    @Nullable
    public static List findSquashableCommits(@Nullable CommitSelectionProvider source, boolean remoteOnly) {
        if (source == null) {
            return null;
        } else {
            List selected = source.getSelectedCommits();
            if (selected.size() < 2) {
                return null;
            } else {
                ArrayList commits = new ArrayList();

                for (Object item : selected) {
                    HistoryEntry entry = (HistoryEntry)item;
                    if (remoteOnly && !entry.isRemote()) {
                        return null;
                    }

                    if (commits.size() > 0 && !((HistoryEntry)CollectionUtils.getLast(commits)).isSameAs(entry)) {
                        return null;
                    }

                    commits.add(entry);
                    if (selected.isEmpty()) {
                        break;
                    }
                }

                Assertions.assertTrue(commits.size() >= 2);
                return commits;
            }
        }
    }

    protected AbstractSquashAction(@NotNull RewriteCallback rewriteCallback, @NotNull ActionOptions actionOptions) {
        this.rewriteCallback = rewriteCallback;
        this.actionOptions = actionOptions;
    }

    public void squash(@NotNull List commits, @NotNull CommandContext context, @NotNull ShellScope scope) {
        // getFirst needs a non-empty list; the first entry's repository serves for all of them.
        HistoryEntry first = (HistoryEntry)commits.getFirst();
        RepositoryInfo repository = first.getRepository();
        CommitMessagePanel messagePanel = CommitMessagePanel.create(null, repository, this.resolveCommitRef(repository), this.actionOptions, scope);
        WindowPlacementProvider placement = this.actionOptions.getEditorPair().getFirst();
        DateFormatFactory dateFormatFactory = this.actionOptions.getDateFormatFactory();
        SquashDialog dialog = new SquashDialog(commits, messagePanel, dateFormatFactory, placement, scope);
        SquashCommitsTask task = new SquashCommitsTask(this, dialog, context, first, commits);
        dialog.show(task);
    }

    @Nullable
    protected LogMessageSelector resolveCommitRef(RepositoryInfo repository) {
        return null;
    }

    @NotNull
    private static String stripPrefix(@NotNull String text, @NotNull StringProperty property) {
        String prefix = property.getNonNullValue();
        // An empty prefix is skipped; only one leading occurrence is removed.
        if (prefix.length() > 0 && text.startsWith(prefix)) {
            text = text.substring(prefix.length());
        }

        return text;
    }
}
