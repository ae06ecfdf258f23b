/*
 * A pull request comment revision that adds a comment anchor to the branched revision data. The
 * anchor takes part in both hashing and content equality, so two items that differ only in their
 * anchor are not equal.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommentItem extends AbstractBranchedRevision implements AnchorProvider {

    private final CommentAnchor thread;

    public CommentItem(@NotNull BitbucketRepositoryId repository, long id, @NotNull Sha1Digest hash, @NotNull Date date,
                       @NotNull AuthorName author, @NotNull CommentAnchor anchor, @NotNull String title,
                       @NotNull RevisionDetails details, @Nullable AbstractRevisionBase parent) {

        super(repository, id, hash, date, author, title, details, parent);

        this.thread = anchor;
    }

    @Override
    @NotNull
    public CommentAnchor getAnchor() {
        return this.thread;
    }

    @Override
    protected int computeHash() {
        // XOR with the anchor's hash keeps hashing in line with equalsContent, which also compares
        // the anchor.
        return super.computeHash() ^ thread.hashCode();
    }

    @Override
    protected boolean equalsContent(AbstractPullRequestActivity object) {
        return super.equalsContent(object) && Objects.equals(thread, ((CommentItem) object).thread);
    }

}
