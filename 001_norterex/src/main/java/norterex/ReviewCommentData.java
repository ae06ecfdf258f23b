/*
 * Wraps a note entry that carries review comment metadata. It copies the note's key, target, path,
 * target commit and content, and the metadata's new position, created, updated and in-reply-to
 * values, into final fields. Instances come only from parse, which returns null unless fromMessage
 * finds metadata, the target names a commit and the target has no ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable value object loaded from the {@link NoteEntry} which contains review comment metadata.
 */
public class ReviewCommentData {
    private final NoteEntry message;
    private final NoteKey author;
    private final HistoryTarget reference;
    private final FsPath thread;
    private final Sha1Digest user;
    private final String body;
    private final PersonIdent2 content;
    private final PersonIdent2 quotedContent;
    private final NoteKey replyTo;
    private final Integer position;

    /**
     * Parse the data only if the given message has review comment metadata and has only commit reference.
     * @param message to check
     * @return review comment data or null if message is not review comment.
     */
    @Nullable
    public static ReviewCommentData parse(@NotNull NoteEntry message) {
        ReviewCommentMetadata metadata = ReviewCommentMetadata.fromMessage(message);
        // Notes attached to a ref, or lacking a commit, are rejected even if they carry metadata.
        return metadata != null && message.getTarget().getCommit() != null && message.getTarget().getRef() == null
                ? new ReviewCommentData(message, metadata) : null;
    }


    private ReviewCommentData(@NotNull NoteEntry message, @NotNull ReviewCommentMetadata metadata) {
        this.message = message;
        this.author = message.getKey();
        this.reference = message.getTarget();
        this.thread = message.getPath();
        // parse has already required a non-null commit, so this assertion holds for every instance
        // built through it.
        this.user = Assertions.requireNotNull(message.getTarget().getCommit());
        this.body = message.getMessage().getContent();
        this.position = metadata.getNewPosition();
        this.content = metadata.getCreated();
        this.quotedContent = metadata.getUpdated();
        this.replyTo = metadata.getInReplyTo();
    }


    @Override
    public String toString() {
        // Both line-break characters become spaces. For example, "a\r\nb" turns into "a\n\nb"
        // after the first replace and then "a  b", with two spaces.
        return "[" + message.getKey() + "]: " + message.getMessage().getContent().replace("\r", "\n").replace("\n", " ");
    }

    @NotNull
    public NoteKey getAuthor() {
        return author;
    }

    @NotNull
    public HistoryTarget getReference() {
        return reference;
    }

    @NotNull
    public String getBody() {
        return body;
    }

    @NotNull
    public PersonIdent2 getContent() {
        return content;
    }

    @Nullable
    public PersonIdent2 getQuotedContent() {
        return quotedContent;
    }

    @Nullable
    public NoteKey getReplyTo() {
        return replyTo;
    }

    @Nullable
    public Integer getPosition() {
        return position;
    }

    @NotNull
    public Sha1Digest getUser() {
        return user;
    }

    @Nullable
    public FsPath getThread() {
        return thread;
    }

    @NotNull
    public NoteEntry getMessage() {
        return message;
    }

    /**
     * Appends each message attribute as a key=value line in sorted key order. For example, keys b
     * and a give "a=…\n" followed by "b=…\n".
     */
    public void appendTo(@NotNull StringBuilder text) {
        final NoteMessage metadata = message.getMessage();

        metadata.getAttributeKeys().stream()
                .sorted()
                .forEach(k -> text.append(k).append("=").append(metadata.getAttribute((String) k)).append("\n"));
    }
}
