package norterex;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Review comment context data.
 */
public class ReviewCommentMetadata extends ReviewCommentBase {
    /**
     * Position in the modified file ("new-position"), or null if not set.
     */
    private Integer newPosition;

    /**
     * The comment which is replied to.
     */
    private NoteKey inReplyTo;


    /**
     * Internal constructor of empty metadata or metadata loaded from the commit message.
     */
    private ReviewCommentMetadata(@Nullable NoteMessage commitMessage) {
        super(commitMessage);
        if (commitMessage != null) {
            // Empty metadata, as made by fromDate, skips parsing and keeps both fields null.
            readFrom(commitMessage);
        }
    }


    /**
     * Create new review comment metadata with the given date.
     */
    @NotNull
    public static ReviewCommentMetadata fromDate(@Nullable Date date) {
        ReviewCommentMetadata metadata = new ReviewCommentMetadata(null);
        metadata.setCommitDate(date);
        return metadata;
    }


    /**
     * Extract metadata from the commit message.
     *
     * @return null if the message does not contain metadata
     */
    @Nullable
    public static ReviewCommentMetadata fromMessage(@NotNull NoteEntry message) {
        ReviewCommentMetadata metadata = new ReviewCommentMetadata(message.getMessage());
        // Metadata that fails the base validity check is treated as absent, so callers get null
        // and not partial data.
        return metadata.hasCreated() ? metadata : null;
    }


    /**
     * Extract metadata from commit message which is required to contain metadata.
     *
     * @return not null metadata
     */
    @NotNull
    public static ReviewCommentMetadata fromMessageRequired(@NotNull NoteEntry commit) {
        // Throws if the message has no valid metadata; use it only where the metadata is known to
        // be present.
        return Assertions.requireNotNull(fromMessage(commit));
    }


    @NotNull
    @Override
    public Map toMap() {
        final Map output = super.toMap();
        if (newPosition != null) {
            output.put("new-position", String.valueOf(newPosition));
        }
        if (inReplyTo != null) {
            output.put("in-reply-to", inReplyTo.toPlainString());
        }
        return output;
    }


    @Nullable
    public Integer getNewPosition() {
        return newPosition;
    }


    public void setNewPosition(@Nullable Integer newPosition) {
        this.newPosition = newPosition;
    }


    @Nullable
    public NoteKey getInReplyTo() {
        return inReplyTo;
    }


    public void setInReplyTo(@Nullable NoteKey inReplyTo) {
        this.inReplyTo = inReplyTo;
    }


    private void readFrom(@NotNull NoteMessage msg) {
        final String rawPosition = msg.getAttribute("new-position");
        try {
            // A non-numeric value such as "12a" only logs a warning and leaves newPosition null,
            // so reading the message does not fail.
            newPosition = rawPosition != null ? Integer.valueOf(rawPosition) : null;
        } catch (NumberFormatException e) {
            // Handle as null.
            OperationsLog.warn(e.getMessage());
        }
        final String rawPerson = msg.getAttribute("in-reply-to");
        // No fallback is applied to the in-reply-to value; NoteKey.parse receives it as it is.
        this.inReplyTo = rawPerson != null ? NoteKey.parse(rawPerson) : null;
    }
}
