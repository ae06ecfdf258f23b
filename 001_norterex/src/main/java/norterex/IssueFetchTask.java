/*
 * Background task that loads pull requests for the dialog. It builds a GitHub client from the
 * IssueLoader's fields, reads the repository details, picks the repository to query and streams
 * the results to the consumer. Each of the three network steps handles its failure with a log
 * entry and an error dialog, then ends the task. The flag is checked between steps, so a raised
 * flag stops the task before the next request.
 */
package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class IssueFetchTask implements StoppableTask {
	final Consumer consumer;
	final IssueLoader fetcher;

	IssueFetchTask(IssueLoader fetcher, Consumer consumer) {
		this.fetcher = fetcher;
		this.consumer = consumer;
	}

	@Override
	public String getName() {
		return "Issue Fetcher";
	}

	@Override
	public void run2(@NotNull Flag flag) {
		if (flag == null) {
			failNotNull(0);
		}

		PullRequestClient fetchClient;

		try {
			SourceSelection selection = SourceSelection.fromProvider(fetcher.task);

			fetchClient = Assertions.requireNotNull(
					(PullRequestClient)ReviewUpdater.createGitHubClient(
                            true,
                            false,
                            fetcher.project,
                            selection,
                            fetcher.issue,
                            fetcher.progress,
                            fetcher.window).first);

		} catch (GitException gitException) {
			IssueLoader.LOG.error("Failed to create repository API", gitException);
			CommandErrors.showError(gitException, false, this.fetcher.window);
            return;
        }

		// Checked after each blocking step, so a raised flag ends the task before any further
		// request is made.
		if (flag.isRaised()) {
			return;
		}

		GitHubRepositoryInfo repositoryInfo;

		try {
			repositoryInfo = fetchClient.fetchRepositoryDetails();

		} catch (IOException ioException) {
			IssueLoader.LOG.error("Failed to read repository info", ioException);
			MessageDialogs.showError("sgGitHubRepositoryInfoFailedToRead", "Select Issue", "Failed to read repository info.",
                    "Failed with message: " + ioException.getMessage(), false, this.fetcher.window);
            return;
        }

		if (flag.isRaised()) {
			return;
		}

		// switch to the upstream repository when the info reports one
		GitHubRepository repository = this.fetcher.issue;
		// Boolean.FALSE.equals treats a null enabled value like true. The upstream is used only
		// when the info reports false and names an upstream, and otherwise the loader's own
		// repository is queried.
		if (Boolean.FALSE.equals(repositoryInfo.getEnabled()) && repositoryInfo.getUpstream() != null) {
			repository = repositoryInfo.getUpstream();

		}

		try {
			// The flag is passed on so the listing itself can observe cancellation, and results go
			// to the consumer supplied to IssueLoader.fetch.
			fetchClient.forEachPullRequest(repository, this.consumer, flag);

		} catch (IOException ioException) {
			IssueLoader.LOG.error("Failed to fetch issues", ioException);
			MessageDialogs.showError("sgGitHubIssuesFailedToFetch", "Select Issue", "Failed to fetch GitHub issues.",
                    "Failed with message: " + ioException.getMessage(), false, this.fetcher.window);

        }
    }

	private static void failNotNull(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
