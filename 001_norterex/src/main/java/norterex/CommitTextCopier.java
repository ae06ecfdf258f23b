/*
 * Builds clipboard text from a commit selection, one entry per line, in the selection's iteration
 * order.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class CommitTextCopier {
    public static boolean hasCommits(@NotNull CommitSelectionProvider data) {
        return data.getSelectedCommits().size() >= 1;
    }

    public static void copyCommits(@NotNull CommitSelectionProvider data, boolean message, @NotNull ActionOptions out) {
        final StringBuilder content = new StringBuilder();
        for (Iterator<GraphCommit> iter = data.getSelectedCommits().iterator(); iter.hasNext(); ) {
            final GraphCommit node = iter.next();
            content.append(message ? node.getSubject() : ObjectIds.abbreviate(node.getCommitId()));
            // The separator is skipped when the text is empty or already ends in a newline:
            // subjects "a" and "b" give "a\nb", while an empty first subject gives just "b".
            if (iter.hasNext() && content.length() > 0 && content.charAt(content.length() - 1) != '\n')
                content.append("\n");
        }
        out.copyToClipboard(content.toString());
    }
}
