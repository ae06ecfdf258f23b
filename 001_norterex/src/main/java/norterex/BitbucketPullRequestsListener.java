package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BitbucketPullRequestsListener
{
	/**
	 * Receives the pull requests read so far.
	 */
	public void notifyPullRequestsRead(@NotNull List rep);
}
