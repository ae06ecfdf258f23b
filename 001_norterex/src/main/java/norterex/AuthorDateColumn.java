/*
 * Supplies each row's date for a date column: the timestamp of the person returned by getNodeType,
 * or null when that person is absent.
 */
package norterex;

import java.util.Date;

class AuthorDateColumn extends DateCellRenderer {

    AuthorDateColumn (final NavigationPane host, final DateFormatFactory dateSource) {
        super (dateSource);
    }

    protected Date dateOf (final CommitGraphNode node) {
        final PersonIdent2 author = node.getNodeType();
        return author != null ? author.getWhen() : null;
    }

    @Override
    protected Date getDate (final AbstractCommitNode row) {
        return dateOf ((CommitGraphNode) row);
    }

}
