/*
 * ReviewComment subclass with no line position that implements LogChooserHost without adding
 * methods; apart from the interface it only repeats the constructor's null checks.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ReviewFileComment extends ReviewComment implements LogChooserHost {

    public ReviewFileComment(@NotNull ReviewCommentData context, @NotNull List entries, boolean resolved, boolean active, boolean draft, ReviewLinkCreator renderer) {
        super(context, entries, resolved, active, draft, renderer);
        if (context == null) throwNotNull(0);
        if (entries == null) throwNotNull(1);
    }

    /**
     * Index 1 (entries) names position 1; every other index names position 0.
     */
    private static void throwNotNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{index == 1 ? "1" : "0"}));
    }
}
