/*
 * Review comment tied to a line. The constructor reads the position from the comment data once and
 * stores it as the value length() returns, which LineCommentComparator sorts on. isEmpty reports
 * the active flag, and appendTo delegates to the comment data.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReviewLineComment extends ReviewComment implements JumpTarget {
    private final int line;

    public ReviewLineComment(@NotNull ReviewCommentData context, @NotNull List entries, boolean resolved, boolean active, boolean draft, ReviewLinkCreator renderer) {
        super(context, entries, resolved, active, draft, renderer);

        if (context == null) throwNotNull(0);
        if (entries == null) throwNotNull(1);
        // requireNotNull is applied to the position, so each line comment is expected to carry
        // one.
        this.line = Assertions.requireNotNull(context.getPosition());
    }

    @Override
    public boolean isEmpty() {
        // Returns the same active flag as isStageSelected; nothing about the content is examined.
        return this.isStageSelected();
    }

    @Override
    public int length() {
        return this.line;
    }

    @Override
    public void appendTo(@NotNull StringBuilder buf) {
        if (buf == null) throwNotNull(2);
        this.getContext().appendTo(buf);
    }

    private static void throwNotNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{index == 1 ? "1" : "0"}));
    }
}
