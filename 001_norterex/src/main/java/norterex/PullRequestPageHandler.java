package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads the pull requests of a Bitbucket repository page by page; the page size is also the
 * number of pages read at most. Pull requests that cannot be read are skipped. After each page the
 * listener sees everything read so far.
 */
class PullRequestPageHandler extends JsonHandler
{
	private final BitbucketPullRequests api;
	private final int pageLimit;
	@Nullable
	private final CloneUrls cloneUrl;
	private final List pullRequests;
	@Nullable
	private final BitbucketPullRequestsListener listener;

	PullRequestPageHandler(@NotNull BitbucketPullRequests api, int pageLimit, @Nullable CloneUrls cloneUrl, @NotNull List pullRequests,
	                       @Nullable BitbucketPullRequestsListener listener)
	{
		this.api = api;
		this.pageLimit = pageLimit;
		this.cloneUrl = cloneUrl;
		this.pullRequests = pullRequests;
		this.listener = listener;
	}

	@Override
	public int getPriority()
	{
		return pageLimit;
	}

	@Override
	public void handle(JSONObject json) throws IOException
	{
		RevisionDetails pullRequest = api.readPullRequest(cloneUrl, json);
		if (pullRequest != null)
			pullRequests.add(pullRequest);
	}

	@Override
	public void close()
	{
		if (listener != null)
			listener.notifyPullRequestsRead(new ArrayList(pullRequests));
	}
}
