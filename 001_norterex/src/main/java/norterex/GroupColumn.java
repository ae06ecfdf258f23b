/*
 * Text column that shows the name of the person from each row's getNodeType. It returns null when
 * that name equals the previous row's, so a run of consecutive rows by the same person shows the
 * name once.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GroupColumn extends TextColumnRenderer {

    GroupColumn (final NavigationPane host) {
    }

    @Override
    protected String textOf (@NotNull final AbstractCommitNode row, @Nullable final AbstractCommitNode previous) {
        return groupLabel ((CommitGraphNode) row, (CommitGraphNode) previous);
    }

    protected String groupLabel (@NotNull final CommitGraphNode node, @Nullable final CommitGraphNode previous) {
        final PersonIdent2 author = node.getNodeType();
        final PersonIdent2 previousA = previous != null ? previous.getNodeType() : null;

        final String result = PersonIdent2.nameOf (author);
        // With no previous row or no previous person, as on the first row, the name is always
        // returned.
        if (previousA != null && Objects.equals (result, PersonIdent2.nameOf (previousA))) {
            return null;
        }

        return result;
    }

}
