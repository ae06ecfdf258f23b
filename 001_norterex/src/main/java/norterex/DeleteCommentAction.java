package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that deletes one review line comment of the selection's repository.
 */
final class DeleteCommentAction extends Action {
    private final PullRequestReviewProvider provider;
    private final ReviewLineComment comment;
    private final SourceSelection selection;

    /**
     * The source is read from the selection when the action runs, not when the menu is built.
     */
    DeleteCommentAction(@NotNull PullRequestReviewProvider provider, @NotNull String text, @NotNull ReviewLineComment comment, @NotNull SourceSelection selection) {
        this.provider = provider;
        this.comment = comment;
        this.selection = selection;
        this.setText(text);
    }

    @Override
    protected void execute() {
        // The result only tells whether the repository has a review; nothing is left to do either way.
        this.provider.deleteAll(this.selection.getSource(), Collections.singletonList(this.comment));
    }
}
