/*
 * Builds the header that describes where the selected blame line came from. createContent reads
 * the model's origin lines and origin position. If force is false and neither the blame entry nor
 * the line origin has changed since the last call, it returns null. Otherwise it writes a
 * description and file information into the cell writer. The last shown entry and origin are kept
 * in fields between calls, and the returned HeaderData carries the blame commit's author and
 * shortened message, or nulls when no entry is selected.
 */
package norterex;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OriginHeaderPanel extends CommitHeaderPanel {

    private final BlameModel repository;
    @NotNull
    private final DispatcherFactory blameProvider;

    /**
     * The values rendered last, compared on each call to skip redundant redraws.
     */
    private RepositoryRef lastBlame;
    private BlameLineOrigin lastLineOrigin;

    public OriginHeaderPanel(@NotNull BlameModel repository, @NotNull GravatarCache context, @NotNull DateFormatFactory displayContext, @NotNull PanelLayoutGroup listener, @NotNull DispatcherFactory blameProvider, @NotNull CursorManager errorSink) {
        super(context, displayContext, listener, "no file selected", errorSink);
        this.repository = repository;
        this.blameProvider = blameProvider;
    }

    @Override
    protected HeaderData createContent(ValueSink cellWriter, boolean force, @NotNull Composite composite) {
        final VersionedEntries selectedEntry = repository.getOriginLines();
        final RepositoryRef blame = selectedEntry != null ? selectedEntry.getOwner() : null;
        final Sha1Digest origin = selectedEntry != null ? selectedEntry.getAccount() : null;
        final BlameLineOrigin lineOrigin = selectedEntry != null ? selectedEntry.getSelection() : null;
        final CommitKey blamePosition = repository.getOriginPosition();
        // Created before the unchanged check, so a dispatcher is built even on calls that return
        // null.
        final MessageDispatcher selection = blameProvider.createDispatcher(blamePosition.getCommit());
        // Example: the same entry, both origins null and force false returns null; a change in the
        // origin type or the before span renders again.
        if (!force && Objects.equals(blame, lastBlame) && sameOrigin(lineOrigin, lastLineOrigin))
            return null;
        lastBlame = blame;
        lastLineOrigin = lineOrigin;
        String authorName;
        String authorEmail;
        String subject;
        if (blame == null) {
            cellWriter.getLogger(Localization.translateLabel("No file to compare", composite, "originHeader"));
            cellWriter.setIndex(1);
            appendFileInfo(null, null, null, null, cellWriter);
            authorName = null;
            authorEmail = null;
            subject = null;
        } else {
            // A non-null blame only comes from a non-null entry, which must also carry the origin
            // digest.
            Assertions.requireNotNull(origin);
            StyledTextWriter.render(ComponentKind.label, composite, "originHeader", cellWriter, (Consumer<ValueSink>) writer -> {
                if (lineOrigin != null) {
                    final CopyDetection type = lineOrigin.getType();
                    // Only SIMILARITY, IN_PLACE and CREATION are handled; any other type throws
                    // BugException.
                    if (type == CopyDetection.SIMILARITY) {
                        writer.getLogger("Possibly moved from ");
                        writer.setPath("similar lines");
                        writer.getLogger(" from old contents");
                    } else if (type == CopyDetection.IN_PLACE) {
                        writer.getLogger("Possibly originates from ");
                        writer.setPath("in-place change");
                        writer.getLogger(" since old contents");
                    } else if (type == CopyDetection.CREATION) {
                        writer.getLogger("Possibly modified (or added) as part of ");
                        writer.setPath("surrounding block");
                        writer.getLogger(" in old contents");
                    } else {
                        throw new BugException();
                    }
                } else {
                    // Without a line origin, the text refers to the file contents before the
                    // origin commit, shown in short form.
                    writer.getLogger("File contents ");
                    writer.setPath("before");
                    writer.getLogger(" commit ");
                    writer.getLogger(ObjectIds.toShortString(origin));
                    writer.getLogger(" was");
                }
            });
            cellWriter.setIndex(1);
            final Commit2 commitData = blame.getOwner();
            final CheckoutParams blameKey = blame.getKey();
            // File info comes from the blame entry's key and commit, plus the refs that the blame
            // filter reports for that key.
            appendFileInfo(blameKey.getPath(), commitData.getId(), commitData.getAuthor(), repository.getBlameFilter().getOnRefs(blameKey), cellWriter);
            authorName = commitData.getAuthorName();
            authorEmail = commitData.getAuthorEmail();
            subject = CommitMessageUtils.shortenToMediumLimit(commitData.getMessage());
        }
        return new HeaderData(authorName, authorEmail, subject, selection);
    }

    private static boolean sameOrigin(@Nullable BlameLineOrigin o1, @Nullable BlameLineOrigin o2) {
        if (o1 == null)
            return o2 == null;
        // Only the type and the before span are compared; other fields of BlameLineOrigin are
        // ignored.
        return o2 != null && o1.getType() == o2.getType() && BlameLineOrigin.isSameSpan(o1.getBefore(), o2.getBefore());
    }
}
