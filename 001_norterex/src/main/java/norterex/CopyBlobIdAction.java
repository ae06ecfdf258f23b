/*
 * Clipboard action that copies the new blob IDs of the selected file-diff entries, one hex ID per
 * line. The static factory returns null when there is no context, when the option is off, or when
 * the items include no blob diff entries. Otherwise it returns an action that holds the collected
 * blobs and the clipboard options.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyBlobIdAction extends Action {
    /**
     * The option is read on each create call, so a change to it applies to the next call.
     */
    private static final BooleanProperty copyBlobIdOption = new CopyBlobIdOption();
    @NotNull
    private final List blobs;
    @NotNull
    private final ActionOptions clipboard;

    @Nullable
    public static CopyBlobIdAction create(
            @Nullable RepoContext context,
            @NotNull ActionOptions options
    ) {
        if (context == null) {
            return null;
        }

        if (!copyBlobIdOption.getValueSynchronized()) {
            return null;
        }

        final List blobs = new ArrayList();
        // Items that are not blob diff entries are dropped, so a mixed selection still gives an
        // action for its blobs.
        for (BaseCommitNode node : (List<BaseCommitNode>) context.getGraphOptions().getItems()) {
            if (node instanceof BlobDiffEntry blob) {
                blobs.add(blob);
            }
        }

        if (blobs.size() < 1) {
            return null;
        }

        return new CopyBlobIdAction(blobs, options);
    }

    private CopyBlobIdAction(
            @NotNull List blobs,
            @NotNull ActionOptions clipboard
            ) {
        this.blobs = blobs;
        this.clipboard = clipboard;

        setText("Copy Blob ID");
    }

    @Override
    protected void execute() {
        final StringBuilder sb = new StringBuilder();
        for (BlobDiffEntry blob : (List<BlobDiffEntry>) blobs) {
            // A separator goes before every entry except the first, so there is no trailing
            // newline: two blobs give "id1\nid2".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            // Uses the new-side blob ID of each diff.
            sb.append(blob.getNewBlobId().toHexString());
        }
        clipboard.copyToClipboard(sb.toString());
    }
}
