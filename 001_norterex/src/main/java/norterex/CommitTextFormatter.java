/*
 * Formats commits as text: getTitle builds the one-line combobox entry, and fillTooltip writes a
 * styled, multi-line tooltip for a graph row into a StyledTextSink. Both use getHeader for the
 * commit label and the same DateFormat. Both also call isOnOtherRef to add the commit's path when
 * it differs from the base path given at construction.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitTextFormatter implements NodeLabelProvider {
    private static final boolean tooltipEnabled;
    private static final int maxMessageLength;

    static {
        // Both settings are read once, when the class loads, and are kept in static final fields
        // afterwards.
        tooltipEnabled = SystemProperties.getBoolean("annotate.tooltipEnabled", true);
        maxMessageLength = new MaxComboboxMessageLengthProp().getValue();
    }

    private final DateFormat dateFormat;
    private final boolean dateFirst;
    private final FsPath baseRef;

    protected CommitTextFormatter(@NotNull final DateFormat format, final boolean hasDate, @Nullable final FsPath fsPath) {
        dateFormat = format;
        dateFirst = hasDate;
        baseRef = fsPath;
    }

    @Override
    public String getTitle(@NotNull final Commit commit) {
        final StringBuilder builder = new StringBuilder();
        // With dateFirst false the header comes before the date; with it true the date comes
        // first. Each part that is present is followed by " - ".
        if (!dateFirst) {
            builder.append(getHeader(commit));
            builder.append(" - ");
        }

        final Date commitDate = commit.getDate();
        if (commitDate != null) {
            builder.append(dateFormat.format(commitDate));
            builder.append(" - ");
        }

        if (dateFirst) {
            builder.append(getHeader(commit));
            builder.append(" - ");
        }

        final String subject = commit.getSubject();
        if (subject != null) {
            builder.append(subject);
            builder.append(" - ");
        }

        final String body = commit.getBody();
        // Example: header H, no date, subject S and a null body give "H - S - ---". A
        // 300-character body with the default limit of 250 keeps its first 250 characters plus
        // "...".
        if (body != null) {
            final int start = builder.length();
            if (body.length() > maxMessageLength) {
                builder.append(body, 0, maxMessageLength);
                builder.append("...");
            } else {
                builder.append(body);
            }

            // control characters would break the single-line combobox entry
            for (int i = start; i < builder.length(); i++) {
                // Only text appended from start onward is scanned, so the header, date and subject
                // keep their characters; swapping one character for one space keeps the indices
                // stable.
                if (builder.charAt(i) < 0x20) {
                    builder.replace(i, i + 1, " ");
                }
            }
        } else {
            builder.append("---");
        }

        if (isOnOtherRef(commit)) {
            builder.append(" (");
            // isOnOtherRef returns true only when the path is non-null, so this check holds here.
            builder.append(Assertions.requireNotNull(commit.getPath()).getName());
            builder.append(")");
        }

        return builder.toString();
    }

    public void fillTooltip(final GraphRow row, final StyledTextSink tooltipSink) {
        final Commit commit = row.getCommit();
        // Rows without a commit, or with tooltips turned off by the property, leave the sink
        // untouched.
        if (commit == null || !tooltipEnabled) {
            return;
        }

        tooltipSink.setBold(true);
        tooltipSink.getLogger(getHeader(commit));
        tooltipSink.setBold(false);

        final Date commitDate = commit.getDate();
        if (commitDate != null) {
            tooltipSink.getLogger(" - ");
            tooltipSink.getLogger(dateFormat.format(commitDate));
        }

        final String subject = commit.getSubject();
        if (subject != null) {
            tooltipSink.getLogger(" - ");
            tooltipSink.getLogger(subject);
        }

        tooltipSink.setIndex(2);

        if (isOnOtherRef(commit)) {
            tooltipSink.getLogger("File path: ");
            tooltipSink.setBold(true);
            tooltipSink.getLogger(PathConverter.toRelativePath(Assertions.requireNotNull(commit.getPath())));
            tooltipSink.setBold(false);
            tooltipSink.setIndex(2);
        }

        // A merged commit adds an "(M)" line with its header, date and subject, laid out like the
        // first line.
        final Commit mergedCommit = row.getMergedCommit();
        if (mergedCommit != null) {
            tooltipSink.setBold(true);
            tooltipSink.getLogger("(M)");
            tooltipSink.setBold(false);
            tooltipSink.getLogger(" merged through ");

            tooltipSink.setBold(true);
            tooltipSink.getLogger(getHeader(mergedCommit));
            tooltipSink.setBold(false);

            final Date mergedCommitDate = mergedCommit.getDate();
            if (mergedCommitDate != null) {
                tooltipSink.getLogger(" - ");
                tooltipSink.getLogger(dateFormat.format(mergedCommitDate));
            }

            final String mergedCommitSubject = mergedCommit.getSubject();
            if (mergedCommitSubject != null) {
                tooltipSink.getLogger(" - ");
                tooltipSink.getLogger(mergedCommitSubject);
            }

            tooltipSink.setIndex(2);
        }

        final GraphLine gridLine = row.getLine();
        // Only a replacement line whose replaced line is known gets the "(~)" note.
        if (gridLine != null && gridLine.isReplacement()) {
            final GraphLine replacedGridLine = gridLine.getReplacedLine();
            if (replacedGridLine != null) {
                tooltipSink.setBold(true);
                tooltipSink.getLogger("(~)");
                tooltipSink.setBold(false);

                tooltipSink.getLogger(" line replaces an older line at " + getHeader(replacedGridLine.getCommit()) + ".");
                tooltipSink.setIndex(2);
            }
        }

        // A body that trimToNull turns into null is skipped; any other body is written last, with
        // its newlines normalized.
        final String commitBody = StringUtils.trimToNull(commit.getBody());
        if (commitBody != null) {
            tooltipSink.getLogger(StringUtils.normalizeNewlines(commitBody));
        }
    }

    public boolean isOnOtherRef(@NotNull final Commit commit) {
        final FsPath commitRef = commit.getPath();
        // True only when both the commit path and the base path exist and differ; without a base
        // path the result is always false.
        return commitRef != null && baseRef != null && !Objects.equals(commitRef, baseRef);
    }

    private String getHeader(final Commit commit) {
        // A null or loaded commit is labeled "Earlier"; otherwise the label comes from getTooltip.
        if (commit == null || commit.isLoaded()) {
            return "Earlier";
        }

        return getTooltip(commit);
    }
}
