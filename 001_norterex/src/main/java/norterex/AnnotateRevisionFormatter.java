/*
 * Formats annotate revisions as abbreviated object ids, and uses that short hash as a commit's
 * tooltip, so every commit passed to getTooltip must be an AnnotateRevision.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

class AnnotateRevisionFormatter extends CommitTextFormatter {

    AnnotateRevisionFormatter(AnnotateWindow owner, DateFormat dateFormat, boolean enabled, FsPath path) {
        super(dateFormat, enabled, path);
    }

    public String formatHash(@NotNull AnnotateRevision id) {
        return ObjectIds.abbreviate(id.getId());
    }

    @Override
    public String getTooltip(@NotNull Commit revisionEntry) {
        return formatHash((AnnotateRevision) revisionEntry);
    }
}
