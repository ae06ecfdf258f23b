/*
 * Posts comment text on the merge request behind a commit, either inline at a file line or as a
 * general note. performAction looks the commit up in the provider's cached state and rebinds the
 * API to the repository of the merge request's branch. It then hands line resolution to
 * CommentLineCallback when an anchor is set, or adds a plain comment otherwise.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabCommentAction extends GitLabAction {
	@NotNull
	private final GitLabProvider service;
	@NotNull
	private final Sha1Digest project;
	/**
	 * Null means a general merge-request comment instead of a line comment.
	 */
	private final CommentAnchor options;

	/**
	 * Read by CommentLineCallback when it posts the inline comment.
	 */
	final String commentText;

	public GitLabCommentAction(GitLabProvider service, ServiceLocator locator, Sha1Digest project,
							   @Nullable CommentAnchor options, String commentText) {
		super(locator);
		this.service = service;
		this.project = project;
		this.options = options;
		this.commentText = commentText;
	}

	@Override
	protected void performAction(@NotNull RepoPaths paths, @NotNull GitLabMergeRequestApi api, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refresher, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException, GitException {
		if (paths == null) {
			$$$reportNull$$$0(0);
		}

		if (api == null) {
			$$$reportNull$$$0(1);
		}

		if (client == null) {
			$$$reportNull$$$0(2);
		}

		if (output == null) {
			$$$reportNull$$$0(3);
		}

		if (listener == null) {
			$$$reportNull$$$0(4);
		}

		if (refresher == null) {
			$$$reportNull$$$0(5);
		}

		if (progress == null) {
			$$$reportNull$$$0(6);
		}

		if (flag == null) {
			$$$reportNull$$$0(7);
		}

		if (scope == null) {
			$$$reportNull$$$0(8);
		}

		final MergeRequestSpec mergeRequest = (MergeRequestSpec) HostingDataCache.findNodeFor(this.project,
				this.service.getState(paths));
		// A commit with no cached merge request stops the action with a GitException whose second
		// text tells the user how to proceed.
		if (mergeRequest == null) {
			throw new GitException("Can't add comment to plain commit.", "You have to fetch a merge request first, select the resulting merge commit and add comments there.");
		}
		BitBucketInlineComment ref = (BitBucketInlineComment) mergeRequest.getEdge();
		final GitLabProjectId browseKey = (GitLabProjectId) ref.getBranchRef().getRepositoryId();
		// The API is rebound to the repository of the merge request's branch ref, and that
		// repository is refreshed before commenting.
		GitLabMergeRequestApi apiForProject = api.withRepository(browseKey);
		refresher.refresh(browseKey);
		// Copied to a local so the null test and the later calls read one value.
		final CommentAnchor options = this.options;
		if (options != null) {
			final Repository6 local = client.openRepository();

			// Built from the local repository and passed through the callback to addDiffComment.
			final MergeRequestCommits threadInfo = MergeRequestCommits.create(this.project, local, flag);
			final FsPath comparable = options.getFile();
			new CommentLineCallback(this, apiForProject, mergeRequest, threadInfo, comparable).addComment(
					this.project, comparable, options.getLine(), options.isOld(), client);
		}
		else {
			apiForProject.addComment((BitBucketInlineComment) mergeRequest.getEdge(), this.commentText);
		}
	}

	/**
	 * Maps a parameter index to its position, e.g. 3 (output) gives "Argument 3 ...", always as
	 * IllegalArgumentException.
	 */
	private static void $$$reportNull$$$0(int i) {
		Object[] os = new Object[1];
		switch (i) {
			case 1: {
				os[0] = "1";
				break;
			}
			case 2: {
				os[0] = "2";
				break;
			}
			case 3: {
				os[0] = "3";
				break;
			}
			case 4: {
				os[0] = "4";
				break;
			}
			case 5: {
				os[0] = "5";
				break;
			}
			case 6: {
				os[0] = "6";
				break;
			}
			case 7: {
				os[0] = "7";
				break;
			}
			case 8: {
				os[0] = "8";
				break;
			}
			case 0:
			default: {
				os[0] = "0";
			}
		}
		String value = String.format("Argument %s for @NotNull parameter must not be null", os);
		throw new IllegalArgumentException(value);
	}
}
