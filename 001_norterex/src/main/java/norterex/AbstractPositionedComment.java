/*
 * Base for comments keyed by repository and sequence, whose equality and hash rest only on the
 * numeric id. Text, date, author and commit do not take part in either.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPositionedComment extends AbstractPullRequestActivity {
    private final long id;

    protected AbstractPositionedComment(@NotNull GitLabProjectId repository, long id, long sequence, @NotNull Sha1Digest commitId, @NotNull Date date, @NotNull AuthorName author, @NotNull String text) {
        super(new CommitSequenceKey(repository, sequence), commitId, date, author, text, false);

        this.id = id;
    }

    @Override
    protected int computeHash() {
        // The cast keeps the low 32 bits, so distinct ids can share a hash, but equal ids always
        // hash alike.
        return (int)id;
    }

    @Override
    protected boolean equalsContent(AbstractPullRequestActivity other) {
        return id == ((AbstractPositionedComment)other).id;
    }

    @Override
    public String toString() {
        return getId() + " [" + id + "]: " + getTitle2();
    }
}
