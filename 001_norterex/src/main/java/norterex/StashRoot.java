package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StashRoot implements Titled
{
    public static StashRoot of(@NotNull final StashReflogEntry entity)
    {
        return new StashRoot(entity.getCommitId(), entity.getMessage());
    }

    private final Sha1Digest commitId;
    private final String stashMessage;
    private final String shortName;

    /**
     * @param commitId the commit id of the stash commit
     */
    private StashRoot(@NotNull final Sha1Digest commitId, @NotNull final String stashMessage)
    {
        this.commitId = commitId;
        this.stashMessage = stashMessage;
        this.shortName = this.shortenMessage(this.stashMessage);
    }

    @Override
    public String getTitle()
    {
        return this.shortName;
    }

    @Override
    public String getSubtitle()
    {
        return "stash://" + this.commitId.toHexString() + ":" + this.stashMessage;
    }

    @Override
    public String toString()
    {
        return this.getSubtitle();
    }

    @Override
    public int hashCode()
    {
        return this.commitId.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        final StashRoot that = (StashRoot)obj;
        return Objects.equals(this.commitId, that.commitId);
    }

    /**
     * Keeps only the text after the first ": ", or the whole message when there is none, passes it
     * to shortenToLimit with limit 20 and wraps the result in double quotes; e.g. "On main: tidy"
     * gives tidy before shortening.
     */
    private String shortenMessage(@NotNull final String message)
    {
        final int index = message.indexOf(": ");
        if (index < 0)
        {
            /* Returning a shorter version */
            return "\"" + CommitMessageUtils.shortenToLimit(message, 20) + "\"";
        }

        final String checkMsg = message.substring(index + 2);
        return "\"" + CommitMessageUtils.shortenToLimit(checkMsg, 20) + "\"";
    }
}
