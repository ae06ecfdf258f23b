/*
 * Copies the full hex ids of the selected rows' revisions to the clipboard, one per line with no
 * trailing newline. Rows without a revision give "<unknown>", and an empty selection copies an
 * empty string.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

class CopyIdAction extends Action {

    CopyIdAction(AnnotateWindow owner, String name, List items) {
        super(name);
        this.items = items;
    }

    @Override
    protected void execute() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            GraphRow item = (GraphRow) iterator.next();
            if (builder.length() > 0) {
                builder.append("\n");
            }

            AnnotateRevision revisionEntry = (AnnotateRevision) item.getRevision();
            // Unlike the details copy, the id is not abbreviated here.
            builder.append(revisionEntry != null ? revisionEntry.getId().toHexString() : "<unknown>");
        }

        DisplayManager.copyToClipboard(builder.toString());
    }

    final List items;
}
