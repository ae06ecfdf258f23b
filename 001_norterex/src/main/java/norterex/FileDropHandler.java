/*
 * Lets file items be dragged out of a table as an SWT file transfer. canDrag allows a drag only
 * from the Name or Relative Path column, or from any table with a single column. createPayload
 * accepts a selection only when every element is a FileItem. convert then turns those items into
 * absolute path strings for FileTransfer.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

public final class FileDropHandler implements DragHandler, TransferSpec {
    private static final Logger2 LOG = Log.getLogger("norterex.log");
    public static final DragHandler INSTANCE = new FileDropHandler();

    private FileDropHandler() {
    }

    @Override
    public boolean canDrag(Table table, int index) {
        // A single-column table has no titles worth checking, so any drag is allowed; otherwise
        // the title must match exactly, e.g. a drag started in a "State" column returns false.
        if (table.getColumnCount() == 1) {
            return true;
        } else {
            String colTitle = table.getColumn(index).getText();
            return colTitle.equals("Name") || colTitle.equals("Relative Path");
        }
    }

    @Override
    @NotNull
    public DragPayload createPayload(List selection, int columnIndex) {
        // One non-FileItem anywhere in the selection yields DragPayload.EMPTY for the whole drag,
        // which lets convert cast every element without checking.
        for (Object entry : selection) {
            if (!(entry instanceof FileItem)) {
                DragPayload payload = DragPayload.EMPTY;
                return payload;
            }
        }

        DragPayload payload = DragPayload.of(selection);
        return payload;
    }

    @Override
    public TransferSpec getTransferSpec() {
        return this;
    }

    @Override
    @NotNull
    public Transfer getTransfer() {
        FileTransfer transfer = FileTransfer.getInstance();
        return transfer;
    }

    @Override
    @NotNull
    public Object convert(@NotNull List entries) {
        String[] paths = new String[entries.size()];
        int i = 0;

        for (Object entryObj : entries) {
            FileItem entry = (FileItem) entryObj;

            // i advances only when a path resolves, so an entry that fails is logged and skipped,
            // and the next path moves up into its slot.
            try {
                paths[i] = PathUtils.getAbsolutePath(entry.getRepository().toPath(entry.getFileRef()));
                ++i;
            } catch (InvalidFsPathException ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }

        return paths;
    }
}
