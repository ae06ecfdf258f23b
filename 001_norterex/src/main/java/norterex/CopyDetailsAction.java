/*
 * Copies one tab-separated line per selected graph row to the clipboard: abbreviated id, "M" when
 * the row has a merge revision, author, date in the owner's format, trimmed message, then the
 * row's text. Rows are joined with newlines.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

class CopyDetailsAction extends Action {

    CopyDetailsAction(AnnotateWindow owner, String name, List items) {
        super(name);
        this.owner = owner;
        this.items = items;
    }

    @Override
    protected void execute() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            GraphRow item = (GraphRow) iterator.next();
            // A newline goes only between rows, so there is no trailing newline, and an empty
            // selection copies an empty string.
            if (builder.length() > 0) {
                builder.append("\n");
            }

            AnnotateRevision dateText = (AnnotateRevision) item.getRevision();
            if (dateText == null) {
                // A row without a revision keeps the same five columns, with an empty merge
                // column, so pasted columns still line up.
                builder.append("<unknown>\t\t<unknown>\t<unknown>\t<unknown>");
            } else {
                builder.append(ObjectIds.abbreviate(dateText.getId()));
                builder.append("\t");
                builder.append(item.getMergeRevision() != null ? "M" : "");
                builder.append("\t");
                builder.append(dateText.getAuthor());
                builder.append("\t");
                builder.append(this.owner.dateFormat.format(dateText.getDate()));
                builder.append("\t");
                builder.append(StringUtils.trimToEmpty(dateText.getMessage()));
            }

            builder.append("\t");
            builder.append(item.getText());
        }

        DisplayManager.copyToClipboard(builder.toString());
    }

    final List items;
    final AnnotateWindow owner;
}
