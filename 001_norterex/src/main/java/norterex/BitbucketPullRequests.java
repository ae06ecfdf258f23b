package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Wraps the repository-scoped pull request and comment endpoints of API version 2. Each write call
 * builds a sibling instance for the repository that owns the pull request, so requests go to that
 * repository, not to this instance's one.
 */
public class BitbucketPullRequests
{
	private static final Logger2 logger = Log.getLogger("norterex.bitbucket");

	@NotNull
	private final BitbucketRepositoryId repo;

	@NotNull
	private final BitbucketClient client;

	@NotNull
	private final BitbucketAccountEntry authProvider;

	@NotNull
	public BitbucketRepositoryId getRepo()
	{
		return repo;
	}

	/**
	 * Shared by every instance; the input is expected to have its fractional seconds already
	 * removed by parseDate.
	 */
	private static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));

	public BitbucketPullRequests(@NotNull BitbucketRepositoryId repo, @NotNull BitbucketClient client, @NotNull BitbucketAccountEntry authProvider)
	{
		this.repo = repo;
		this.client = client;
		this.authProvider = authProvider;
	}

	/**
	 * Reuses the same client and account entry; only the repository that request paths are built
	 * from changes.
	 */
	public BitbucketPullRequests forRepository(@NotNull BitbucketRepositoryId repo)
	{
		return new BitbucketPullRequests(repo, client, authProvider);
	}

	/**
	 * Comments arrive in arbitrary order, so replies are collected first and attached only once
	 * their parent exists. Deleted comments are skipped, and the result lists are sorted by id.
	 * The result is flagged incomplete when paging stopped early.
	 */
	public CacheKey loadComments(@NotNull RevisionDetails pr, @NotNull Sha1Digest oldestCommit, int requestPageSize)
		throws IOException
	{
		List<BranchRevision> generalComments = new ArrayList<>();
		List<CommentItem> fileComments = new ArrayList<>();

		Map<Long, AbstractRevisionBase> commentMap = new HashMap<>();
		Set<Long> commentIds = new HashSet<>();

		List<JSONObject> childComments = new ArrayList<>();
		List<JSONObject> topLevelComments = new ArrayList<>();

		boolean incomplete = false;
		try
		{
			// The handler splits each element by whether it has a parent id and records every id
			// seen, including deleted ones.
			streamRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/comments", new CommentPageHandler(this, requestPageSize,
			                                                                                      commentIds, childComments,
			                                                                                      topLevelComments));
		}
		catch(PageLimitException ignored)
		{
			// Whatever pages arrived before the stop are still turned into comments below.
			incomplete = true;
		}

		// Create the top-level comments first
		for(JSONObject jcomment : topLevelComments)
		{
			// "from": Line in old revision, "to": Line in new revision
			JSONObject jinline = JsonHttpClient.getValueAt(jcomment, "inline", JSONObject.class);
			if(jinline == null)
			{
				handleComment(jcomment, pr, (repo, id, pr12, date, author, text, parent) ->
					                        {
						                        BranchRevision item = new BranchRevision(repo, id, oldestCommit, date, author, text, pr12, parent);
						                        generalComments.add(item);
						                        return item;
					                        }, null, commentMap);
			}
			else
			{
				FsPath inlinePath = FsPath.fromPath(JsonHttpClient.requireValue(jcomment, "inline/path", String.class));
				Long fromLine = JsonHttpClient.getValueAt(jinline, "from", Long.class);
				Long toLine = JsonHttpClient.getValueAt(jinline, "to", Long.class);

				// When both lines are present the new-revision line wins.
				if(toLine != null) // New version
					handleComment(jcomment, pr, (repo, id, pr1, date, author, text, parent) ->
						              {
							              // Bitbucket line numbers are 1-based. The anchor
							              // receives them unchanged here, while postInlineComment
							              // adds one on the way out.
							              CommentAnchor anchor = CommentAnchor.ofPreviousLine(inlinePath, toLine.intValue(), false);
							              CommentItem item = new CommentItem(repo, id, oldestCommit, date, author, anchor, text, pr1, null);
							              fileComments.add(item);
							              return item;
						              }, null, commentMap);
				else if(fromLine != null) // Old version
					handleComment(jcomment, pr, (repo, id, pr1, date, author, text, parent) ->
						              {
							              CommentAnchor anchor = CommentAnchor.ofPreviousLine(inlinePath, fromLine.intValue(), true);
							              CommentItem item = new CommentItem(repo, id, oldestCommit, date, author, anchor, text, pr1, null);
							              fileComments.add(item);
							              return item;
						              }, null, commentMap);
				else // Reference to line range
					handleComment(jcomment, pr, (repo, id, pr1, date, author, text, parent) ->
					{
						StringBuilder begin = new StringBuilder();
						begin.append(inlinePath.toRelativeString());
						begin.append(": ");
						begin.append(text);
						BranchRevision item = new BranchRevision(repo, id, oldestCommit, date, author, begin.toString(), pr1, null);
						generalComments.add(item);
						return item;
					}, null, commentMap);
			}
		}

		// Each pass attaches the replies whose parent is already built. A reply three levels deep
		// may need three passes; a pass with no progress ends the loop.
		while(childComments.size() > 0)
		{
			boolean hadChange = false;

			Iterator<JSONObject> iter = childComments.iterator();
			while(iter.hasNext())
			{
				JSONObject jcomment = iter.next();
				long id = JsonHttpClient.requireValue(jcomment, "id", Long.class);
				Boolean deleted = JsonHttpClient.getValueAt(jcomment, "deleted", Boolean.class);
				// A deleted reply is dropped without being built, so its own replies can never
				// find a parent and end up as top-level comments.
				if(deleted != null && deleted)
				{
					iter.remove();
					hadChange = true;
					continue;
				}

				long parentId = JsonHttpClient.requireValue(jcomment, "parent/id", Long.class);
				AbstractRevisionBase parent = commentMap.get(parentId);
				// An unknown parent falls through and the reply is built with a null parent. A
				// known parent that is deleted or has an invalid author is never registered, so
				// its replies wait until the no-progress fallback.
				if(!commentIds.contains(parentId))
					logger.warn("Unknown parent comment " + parentId + " for comment " + id);
				else if(parent == null)
					continue; // Wait for the parent comment to be added

				iter.remove();
				hadChange = true;

				handleComment(jcomment, pr, (repo, id1, pr1, date, author, text, parent1) ->
					              {
						              // Replies to file comments inherit the parent's anchor so
						              // they show at the same line.
						              if(parent1 instanceof CommentItem)
						              {
							              CommentItem parentFileComment = (CommentItem) parent1;

							              CommentAnchor anchor = parentFileComment.getAnchor();
							              CommentItem item = new CommentItem(repo, id1, oldestCommit, date, author, anchor, text, pr1, parent1);
							              fileComments.add(item);
							              return item;
						              }
						              else
						              {
							              BranchRevision item = new BranchRevision(repo, id1, oldestCommit, date, author, text, pr1, parent1);
							              generalComments.add(item);
							              return item;
						              }
					              }, parent, commentMap);
			}

			// Leftovers here have parents that were seen but never built. They are made top-level
			// comments so that no reply is lost.
			if(!hadChange)
			{
				// No changes => abort
				for(JSONObject jcomment : childComments)
				{
					long id = JsonHttpClient.requireValue(jcomment, "id", Long.class);
					long parentId = JsonHttpClient.requireValue(jcomment, "parent/id", Long.class);

					logger.warn("Could not find parent comment #" + parentId + " for comment #" + id + "; declaring it as " +
					            "top-level comment now (\"" + StringUtils.truncateWithSuffix(JsonHttpClient.requireValue(jcomment, "content/raw",
					                                                                                  String.class), 32, "...") + "\")");

					handleComment(jcomment, pr, (repo, id1, pr1, date, author, text, parent) ->
					{
						BranchRevision item = new BranchRevision(repo, id1, oldestCommit, date, author, text, pr1, parent);
						generalComments.add(item);
						return item;
					}, null, commentMap);
				}
				// Every remaining reply has just been handled, so the outer loop must not run
				// again.
				break;
			}
		}

		Comparator<AbstractBranchedRevision> sortById = (o1, o2) -> Comparators.compareNullable(o1.getId(), o2.getId());

		generalComments.sort(sortById);
		fileComments.sort(sortById);

		return new CacheKey(generalComments, fileComments, incomplete);
	}

	public void postInlineComment(@NotNull String text, @Nullable CommentAnchor target, @NotNull RevisionDetails pr)
	{
		BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) pr.getBranchRef().getRepositoryId());

		JSONObject jcontent = new JSONObject();
		jcontent.put("raw", text);

		JSONObject jcomment = new JSONObject();
		jcomment.put("content", jcontent);

		if(target != null)
		{
			JSONObject jinline = new JSONObject();
			jinline.put("path", target.getFile().toRelativeString());

			// Converts the anchor's line to the API's 1-based numbering, the inverse of what
			// loadComments reads.
			int apiLine = target.getLine() + 1;
			// Exactly one of "from" (old revision) or "to" (new revision) is sent.
			if(target.isOld())
				jinline.put("from", apiLine);
			else
				jinline.put("to", apiLine);

			jcomment.put("inline", jinline);
		}

		requests.postRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/comments", JSONObject.class, jcomment);
	}

	public void updateComment(@NotNull AbstractRevisionBase comment, @NotNull String text)
	{
		JSONObject jcontent = new JSONObject();
		jcontent.put("raw", text);

		JSONObject jcomment = new JSONObject();
		jcomment.put("content", jcontent);

		// Only comments tied to a pull request carry the reference needed to build the URL; any
		// other type is rejected.
		if(comment instanceof AbstractBranchedRevision)
		{
			RevisionDetails pr = ((AbstractBranchedRevision) comment).getRef();

			BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) pr.getBranchRef().getRepositoryId());

			requests.putRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/comments/" + comment.getId(), JSONObject.class,
			                         jcomment);
		}
		else
			throw new BugException();
	}

	public void replyToComment(@NotNull AbstractRevisionBase parent, @NotNull String text)
	{
		JSONObject jcontent = new JSONObject();
		jcontent.put("raw", text);

		JSONObject jparent = new JSONObject();
		jparent.put("id", parent.getId());

		JSONObject jcomment = new JSONObject();
		jcomment.put("content", jcontent);
		jcomment.put("parent", jparent);

		if(parent instanceof AbstractBranchedRevision)
		{
			RevisionDetails parentPr = ((AbstractBranchedRevision) parent).getRef();

			BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) parentPr.getBranchRef().getRepositoryId());

			requests.postRepoResource("pullrequests/" + parentPr.getCommitSequenceKey().getSequence() + "/comments", JSONObject.class, jcomment);
		}
		else
			throw new BugException();
	}

	public void deleteComment(@NotNull AbstractRevisionBase comment)
		throws IOException
	{
		if(comment instanceof AbstractBranchedRevision)
		{
			RevisionDetails pr = ((AbstractBranchedRevision) comment).getRef();

			BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) pr.getBranchRef().getRepositoryId());

			requests.deleteRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/comments/" + comment.getId());
		}
		else
			throw new BugException();
	}

	public void mergePullRequest(@NotNull RevisionDetails pr, @NotNull String message)
	{
		JSONObject jcontent = new JSONObject();
		jcontent.put("message", message);

		BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) pr.getBranchRef().getRepositoryId());
		requests.postRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/merge", JSONObject.class, jcontent);
	}

	public void declinePullRequest(@NotNull RevisionDetails pr, @Nullable String message)
	{
		JSONObject jcontent = new JSONObject();
		if(message != null)
			jcontent.put("message", message);

		BitbucketPullRequests requests = forRepository((BitbucketRepositoryId) pr.getBranchRef().getRepositoryId());
		requests.postRepoResource("pullrequests/" + pr.getCommitSequenceKey().getSequence() + "/decline", JSONObject.class, jcontent);
	}

	public void createPullRequest(@NotNull BitbucketRepositoryId toRepo, @NotNull CommitRef3 toRef,
	                              @NotNull CommitRef3 fromRef, @NotNull String title, @Nullable String description, List<String> reviewerIds)
	{
		JSONObject jfromBranch = new JSONObject();
		jfromBranch.put("name", fromRef.getNameWithoutRemote());

		JSONObject jfromRepo = new JSONObject();
		// The source repository is this instance's repository, not the target's.
		jfromRepo.put("full_name", repo.getOriginalPath().toRelativeString());

		JSONObject jfrom = new JSONObject();
		jfrom.put("branch", jfromBranch);
		jfrom.put("repository", jfromRepo);

		JSONObject jtoBranch = new JSONObject();
		jtoBranch.put("name", toRef.getNameWithoutRemote());

		JSONObject jtoRepo = new JSONObject();
		jtoRepo.put("full_name", toRepo.getCanonicalPath().toRelativeString());

		JSONObject jto = new JSONObject();
		jto.put("branch", jtoBranch);
		jto.put("repository", jtoRepo);

		JSONObject jcontent = new JSONObject();
		jcontent.put("title", title);
		if(description != null)
			jcontent.put("description", description);

		jcontent.put("source", jfrom);
		jcontent.put("destination", jto);

		// The reviewer list must be non-null; when it is empty, the "reviewers" key is left out of
		// the request.
		if(reviewerIds.size() > 0)
		{
			JSONArray reviewers = new JSONArray();
			for(String username : reviewerIds)
			{
				JSONObject jReviewer = new JSONObject();
				jReviewer.put("username", username);
				reviewers.add(jReviewer);
			}
			jcontent.put("reviewers", reviewers);
		}

		BitbucketPullRequests requests = forRepository(toRepo);
		requests.postRepoResource("pullrequests/", JSONObject.class, jcontent);
	}

	/**
	 * When paging stops early, the page holds what was read so far and is marked incomplete.
	 */
	public SearchResult listPullRequests(@Nullable CloneUrls cloneUrl, int requestPageSize,
	                                         @Nullable BitbucketPullRequestsListener listener)
		throws IOException
	{
		List pullRequests = new ArrayList<>();

		try
		{
			streamRepoResource("pullrequests", new PullRequestPageHandler(this, requestPageSize, cloneUrl, pullRequests, listener));
			return new SearchResult(pullRequests, false);
		}
		catch(PageLimitException e)
		{
			return new SearchResult(pullRequests, true);
		}
	}

	@NotNull
	public RepositoryLink fetchRepository()
		throws IOException
	{
		JSONObject data = (JSONObject) getRepoResource("", JSONObject.class);
		// The repository endpoint's JSON has the same shape parseRepositoryLink reads.
		return parseRepositoryLink(data, client.getConfiguration(), authProvider, 2);
	}

	/**
	 * Parses a repository object. Version 1 uses separate "owner" and
	 * "name" fields, while later versions use "full_name".
	 */
	@SneakyThrows
	public static RepositoryLink parseRepositoryLink(JSONObject jelem, @NotNull UrlScheme urlScheme, @NotNull BitbucketAccountEntry authProvider,
	                                                 int apiVersion)
	{
		BitbucketRepositoryId repo = parseRepository(jelem, apiVersion);

		JSONArray jclones = JsonHttpClient.getValueAt(jelem, "links/clone", JSONArray.class);

		String httpsClone = null;
		String sshClone = null;
		if(jclones != null)
		{
			for(Object jcloneObject : jclones)
			{
				if(jcloneObject instanceof JSONObject)
				{
					JSONObject jclone = (JSONObject) jcloneObject;

					String name = JsonHttpClient.requireValue(jclone, "name", String.class);
					String href = JsonHttpClient.requireValue(jclone, "href", String.class);

					if("https".equals(name))
					{
						// Host may contain credentials, remove them
						ResourceUri https = ResourceUri.parse(href);
						// The link may embed a user name; it is rebuilt without it so no
						// credentials end up in the stored URL.
						if(https.getUser() != null)
							https = ResourceUri.create(https.getScheme(), null, https.getHost(false), https.getPath(false), false);

						httpsClone = https.toString();
					}
					else if("ssh".equals(name))
						sshClone = href;
				}
			}
		}

		// Either URL may be null if the server listed no clone link of that kind.
		CloneUrls cloneUrls = CloneUrls.fromStrings(httpsClone, sshClone);

		JSONObject jparent = JsonHttpClient.getValueAt(jelem, "parent", JSONObject.class);
		BitbucketRepositoryId parent = null;
		if(jparent != null)
			parent = parseRepository(jparent, apiVersion);

		return new RepositoryLink(repo, cloneUrls.urlFor(urlScheme), parent, cloneUrls);
	}

	@NotNull
	private static CloneUrls resolveCloneCredentials(@NotNull BitbucketRepositoryId repo, @NotNull BitbucketRepositoryId matchRepo,
	                                                      @Nullable CloneUrls cloneUrl, @NotNull ResourceUri hostUrl)
		throws IOException
	{
		// A caller-supplied URL is only valid for the repository it was matched against; forks get
		// a URL built from the host.
		if(cloneUrl == null || !repo.equals(matchRepo))
			return buildCloneTarget(hostUrl, repo, true);
		else
			return cloneUrl;
	}

	private static CloneUrls buildCloneTarget(@NotNull ResourceUri url, @NotNull BitbucketRepositoryId repo, boolean includeGitSuffix)
		throws IOException
	{
		FsPath path = repo.getOriginalPath();
		// Example: owner/repo becomes owner/repo.git, while owner/repo.git is left unchanged.
		if(includeGitSuffix && !path.toString().endsWith(".git"))
			path = FsPath.fromPath(path.toString() + ".git");

		ResourceUri clone = ResourceUri.append(url, path);
		return CloneUrls.fromUrls(clone);
	}

	@NotNull
	private static BitbucketRepositoryId parseRepository(JSONObject jelem, int apiVersion)
	{
		if(apiVersion == 1)
		{
			String owner = JsonHttpClient.requireValue(jelem, "owner", String.class);
			String repo = JsonHttpClient.requireValue(jelem, "name", String.class);
			return new BitbucketRepositoryId(owner, repo);
		}
		else
		{
			// "full_name" is "owner/repo": the top-level segment is the owner and the remainder is
			// the repository name.
			String fullName = JsonHttpClient.requireValue(jelem, "full_name", String.class); // Include <owner>/
			FsPath fullPath = FsPath.fromPath(fullName);
			FsPath ownerName = Assertions.requireNotNull(fullPath.getTopLevel());
			String repoName = fullPath.resolve(ownerName).getName();
			return new BitbucketRepositoryId(ownerName.getName(), repoName);
		}
	}

	private Object postRepoResource(@NotNull String resourcePath, @NotNull Class resultClass, @NotNull JSONObject content)
	{
		String repoPath = repo.getOriginalPath().resolveString(resourcePath).toRelativeString();
		return client.post("repositories/" + repoPath, resultClass, content, 2);
	}

	private Object putRepoResource(@NotNull String resourcePath, @NotNull Class resultClass, @NotNull JSONObject content)
	{
		String repoPath = repo.getOriginalPath().resolveString(resourcePath).toRelativeString();
		return client.put("repositories/" + repoPath, resultClass, content, 2);
	}

	Object getRepoResource(@NotNull String resourcePath, @Nullable Class resultClass)
		throws IOException
	{
		String repoPath = repo.getOriginalPath().resolveString(resourcePath).toRelativeString();
		return client.get("repositories/" + repoPath, resultClass, 2);
	}

	private void deleteRepoResource(@NotNull String resourcePath)
		throws IOException
	{
		String repoPath = repo.getOriginalPath().resolveString(resourcePath).toRelativeString();
		client.delete("repositories/" + repoPath, 2);
	}

	private void streamRepoResource(@NotNull String resourcePath, @NotNull JsonHandler handler)
		throws PageLimitException
	{
		// Unlike the other helpers, the path is joined with a plain "/" rather than resolved.
		client.fetchPages("repositories/" + repo.getOriginalPath().toRelativeString() + "/" + resourcePath, handler, 2, null);
	}

	private void handleComment(@NotNull JSONObject jcomment, @NotNull RevisionDetails pr, @NotNull CommentProcessor processor,
	                           @Nullable AbstractRevisionBase parent,
	                           @NotNull Map<Long, AbstractRevisionBase> registry)
		throws IOException
	{
		// Deleted comments are neither built nor registered, so they can never serve as a parent.
		Boolean deleted = JsonHttpClient.getValueAt(jcomment, "deleted", Boolean.class);
		if(deleted != null && deleted)
			return;

		long id = JsonHttpClient.requireValue(jcomment, "id", Long.class);

		Date date = parseDate(JsonHttpClient.requireValue(jcomment, "updated_on", String.class));

		JSONObject jauthor = JsonHttpClient.getValueAt(jcomment, "user", JSONObject.class);
		AuthorName author = parseAuthor(jauthor);
		if(author == null)
		{
			logger.warn("Ignoring comment #" + id + " due of invalid author.");
			return;
		}

		String content = JsonHttpClient.requireValue(jcomment, "content/raw", String.class);

		AbstractRevisionBase comment = processor.processComment(repo, id, pr, date, author, content, parent);
		// Registering the comment lets replies handled later find it as their parent.
		registry.put(id, comment);
	}

	@Nullable
	RevisionDetails readPullRequest(@Nullable CloneUrls cloneUrl, JSONObject jpr)
		throws IOException
	{
		long id = JsonHttpClient.requireValue(jpr, "id", Long.class);

		JSONObject jsource = JsonHttpClient.requireValue(jpr, "source", JSONObject.class);
		BitbucketRepositoryId sourceRepo = parseRepository(JsonHttpClient.requireValue(jsource, "repository", JSONObject.class), 2);
		CommitRef3 sourceRef = CommitRef3.branchRef(JsonHttpClient.requireValue(jsource, "branch/name", String.class));
		String sourceHash = JsonHttpClient.requireValue(jsource, "commit/hash", String.class);

		Date created = parseDate(JsonHttpClient.requireValue(jpr, "created_on", String.class));

		JSONObject jdestination = JsonHttpClient.requireValue(jpr, "destination", JSONObject.class);
		BitbucketRepositoryId targetRepo = parseRepository(JsonHttpClient.requireValue(jdestination, "repository", JSONObject.class), 2);
		CommitRef3 targetRef = CommitRef3.branchRef(JsonHttpClient.requireValue(jdestination, "branch/name", String.class));
		String targetHash = JsonHttpClient.getValueAt(jdestination, "commit/hash", String.class);
		// A pull request without a destination commit is skipped rather than failing the whole
		// listing.
		if(targetHash == null)
		{
			logger.warn("Ignoring pull request #" + id + " due to invalid destination commit/hash.");
			return null;
		}

		String title = JsonHttpClient.requireValue(jpr, "title", String.class);
		String description = JsonHttpClient.getValueAt(jpr, "description", String.class);

		AuthorName author = parseAuthor(JsonHttpClient.getValueAt(jpr, "author", JSONObject.class));
		if(author == null)
		{
			logger.warn("Ignoring pull request #" + id + " due to invalid author.");
			return null;
		}

		// The listing is per repository, so every pull request must target this instance's
		// repository.
		if(!targetRepo.equals(repo))
			throw new BugException(targetRepo + " " + repo);

		ResourceUri hostUrl = client.getHostInfo().getBaseUrl();
		CloneUrls sourceUrls = resolveCloneCredentials(sourceRepo, repo, cloneUrl, hostUrl);
		CloneUrls targetUrls = resolveCloneCredentials(targetRepo, repo, cloneUrl, hostUrl);

		HostedRepositoryLocation source = new HostedRepositoryLocation(sourceRepo, sourceUrls, sourceRef, sourceRef,
		                                                 new LazyCommit(sourceHash, sourceRepo, this));
		TargetRepositoryLocation target = new TargetRepositoryLocation(targetRepo, targetUrls, targetRef, targetRef,
		                                                 new LazyCommit(targetHash, targetRepo, this));

		if(logger.isDebugEnabled())
			logger.debug("Creating pull request #" + id + ": target=" + target + ";source=" + source);

		String url = JsonHttpClient.getValueAt(jpr, "links/html/href", String.class);
		return new RevisionDetails(new CommitSequenceKey(repo, id), target, source, created, author, title, description, url);
	}

	@Nullable
	private static AuthorName parseAuthor(@Nullable JSONObject jauthor)
	{
		if(jauthor == null)
			return null;

		String accountId = JsonHttpClient.requireValue(jauthor, "account_id", String.class);
		String name = JsonHttpClient.requireValue(jauthor, "display_name", String.class);
		// The account id serves as both of the first two author fields.
		return new AuthorName(accountId, accountId, name);
	}

	private static Date parseDate(String date)
		throws IOException
	{
		try
		{
			// Remove the fractional seconds between '.' and the time zone offset
			int msStart = date.indexOf(".");
			// Only positive offsets are found. A value such as "2020-01-01T10:00:00.123-05:00", or
			// one without fractional seconds, is rejected.
			int msEnd = date.indexOf("+");

			if(msStart < 0 || msEnd < 0 || msEnd < msStart)
				throw new IOException("Could not parse date '" + date + "'.");

			// Example: "2020-01-01T10:00:00.123456+00:00" becomes "2020-01-01T10:00:00+00:00".
			date = date.substring(0, msStart) + date.substring(msEnd);

			return dateFormat.parse(date);
		}
		catch(ParseException | NumberFormatException e)
		{
			throw new IOException("Could not parse date '" + date + "'.", e);
		}
	}
}
