/*
 * Describes one comparison request. It holds both sides' TextComparisonOptions, editability flags,
 * an optional title, optional WriterFactory and LineSeparator values per side, a LineEndingType
 * per side and a binary flag. All of these are set once in the constructor and exposed as public
 * final fields. Subclasses provide getKey, isSameAs, the display name and the two side
 * descriptions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffRequest {
    public final TextComparisonOptions left;

    public final TextComparisonOptions right;

    public final boolean leftEditable;

    public final boolean rightEditable;

    @Nullable
    public final String title;

    @Nullable
    public final WriterFactory leftRevision;

    @Nullable
    public final WriterFactory rightRevision;

    @Nullable
    public final LineSeparator leftLabel;

    @Nullable
    public final LineSeparator rightLabel;

    @NotNull
    public final LineEndingType leftPath;

    @NotNull
    public final LineEndingType rightPath;

    public final boolean binary;

    protected abstract Object getKey();

    protected abstract boolean isSameAs(DiffRequest other);

    @Nullable
    protected abstract String getDisplayName();

    @Nullable
    protected abstract String getLeftDescription();

    @Nullable
    protected abstract String getRightDescription();

    protected DiffRequest(@NotNull TextComparisonOptions left, @NotNull TextComparisonOptions right, boolean leftEditable, boolean rightEditable, @Nullable String title, @Nullable WriterFactory leftRevision, @Nullable WriterFactory rightRevision, @Nullable LineSeparator leftLabel, @Nullable LineSeparator rightLabel, @NotNull LineEndingType leftPath, @NotNull LineEndingType rightPath, boolean binary) {
        this.left = left;
        this.right = right;
        this.leftEditable = leftEditable;
        this.rightEditable = rightEditable;
        this.title = title;
        this.leftRevision = leftRevision;
        this.rightRevision = rightRevision;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.binary = binary;
    }

    /**
     * Returns the same object as the public left field; getRight does the same for right.
     */
    public final TextComparisonOptions getLeft() {
        return this.left;
    }

    public final TextComparisonOptions getRight() {
        return this.right;
    }
}
