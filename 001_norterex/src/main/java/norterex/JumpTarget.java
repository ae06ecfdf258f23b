package norterex;

/**
 * A comment target located at a text segment of a commit.
 */
public interface JumpTarget extends TextSegment, CommentRow {
}
