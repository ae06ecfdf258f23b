/*
 * Builds the GitLab task for each merge-request operation the MergeFactory interface asks for. The
 * overridden methods cast their generic node and repository id to GitLab types and each delegates
 * to one create method, which null-checks its arguments and returns a new action. New comments go
 * to GitLabCommentAction, edits to TargetedAction, replies to RefTargetedAction, deletions to
 * SimpleAction and new merge requests to GitLabMergeRequestCreator. The stored locator and
 * provider are handed into the actions it creates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabActionFactory implements MergeFactory {
	/**
	 * Locator given to the targeted, ref and simple actions; createCommentAction and
	 * createMergeRequestAction use their own locator argument instead.
	 */
	@NotNull
	private final ServiceLocator locator;
	/**
	 * Provider whose state GitLabCommentAction reads to find the merge request behind a commit.
	 */
	@NotNull
	private final GitLabProvider service;

	public GitLabActionFactory(ServiceLocator locator, GitLabProvider service) {
		this.locator = locator;
		this.service = service;
	}

	/**
	 * Only service, the locator argument, project, options and ref reach the new action, with ref
	 * becoming its comment text; position is a primitive and so has no null check.
	 */
	public HostingRepositoryTask createCommentAction(@NotNull Sha1Digest project, @NotNull CommentAnchor options, int position, @NotNull String ref, @NotNull SourceSelection selection, @NotNull GitLabProjectId primary, @NotNull ServiceLocator locator, @NotNull ProviderRefreshRequester
			listener, @NotNull ShellScope scope) {
		if (project == null) {
			$$$reportNull$$$0(0);
		}

		if (options == null) {
			$$$reportNull$$$0(1);
		}

		if (ref == null) {
			$$$reportNull$$$0(2);
		}

		if (selection == null) {
			$$$reportNull$$$0(3);
		}

		if (primary == null) {
			$$$reportNull$$$0(4);
		}

		if (locator == null) {
			$$$reportNull$$$0(5);
		}

		if (listener == null) {
			$$$reportNull$$$0(6);
		}

		if (scope == null) {
			$$$reportNull$$$0(7);
		}

		return new GitLabCommentAction(this.service, locator, project, options, ref);
	}

	/**
	 * Produces an action that replaces the comment's text with description.
	 */
	public HostingRepositoryTask createTargetAction(@NotNull AbstractPositionedComment comment, @NotNull String description, @NotNull SourceSelection selection, @NotNull GitLabProjectId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		if (comment == null) {
			$$$reportNull$$$0(8);
		}

		if (description == null) {
			$$$reportNull$$$0(9);
		}

		if (selection == null) {
			$$$reportNull$$$0(10);
		}

		if (primary == null) {
			$$$reportNull$$$0(11);
		}

		if (listener == null) {
			$$$reportNull$$$0(12);
		}

		if (scope == null) {
			$$$reportNull$$$0(13);
		}

		return new TargetedAction(this, this.locator, comment, description);
	}

	/**
	 * Produces an action that posts description as a reply in the comment's discussion.
	 */
	public HostingRepositoryTask createRefAction(@NotNull AbstractPositionedComment comment, @NotNull String description, @NotNull SourceSelection selection, @NotNull GitLabProjectId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		if (comment == null) {
			$$$reportNull$$$0(14);
		}

		if (description == null) {
			$$$reportNull$$$0(15);
		}

		if (selection == null) {
			$$$reportNull$$$0(16);
		}

		if (primary == null) {
			$$$reportNull$$$0(17);
		}

		if (listener == null) {
			$$$reportNull$$$0(18);
		}

		if (scope == null) {
			$$$reportNull$$$0(19);
		}

		return new RefTargetedAction(this, this.locator, comment, description);
	}

	/**
	 * Produces an action that deletes the given comment.
	 */
	public HostingRepositoryTask createSimpleAction(@NotNull AbstractPositionedComment comment, @NotNull SourceSelection selection, @NotNull GitLabProjectId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		if (comment == null) {
			$$$reportNull$$$0(20);
		}

		if (selection == null) {
			$$$reportNull$$$0(21);
		}

		if (primary == null) {
			$$$reportNull$$$0(22);
		}

		if (listener == null) {
			$$$reportNull$$$0(23);
		}

		if (scope == null) {
			$$$reportNull$$$0(24);
		}

		return new SimpleAction(this, this.locator, comment);
	}

	/**
	 * name may be null and is the one reference argument passed through without a check.
	 */
	public HostingRepositoryTask createMergeRequestAction(@NotNull MergeRequestSpec node, @Nullable String name, @NotNull SourceSelection selection, @NotNull ProviderRefreshRequester refresher, @NotNull ServiceLocator locator, @NotNull ShellScope scope) {
		if (node == null) {
			$$$reportNull$$$0(25);
		}

		if (selection == null) {
			$$$reportNull$$$0(26);
		}

		if (refresher == null) {
			$$$reportNull$$$0(27);
		}

		if (locator == null) {
			$$$reportNull$$$0(28);
		}

		if (scope == null) {
			$$$reportNull$$$0(29);
		}

		return new GitLabMergeRequestCreator(node, name, locator);
	}

	@Override
	public HostingRepositoryTask createMergeForNode(@NotNull DirectedRelation node, @Nullable String description, @NotNull SourceSelection selection, @NotNull ProviderRefreshRequester listener, @NotNull ServiceLocator locator, @NotNull ShellScope scope) {
		// Casts node to MergeRequestSpec; any other DirectedRelation raises ClassCastException
		// before an action exists.
		return this.createMergeRequestAction((MergeRequestSpec) node, description, selection, listener, locator, scope);
	}

	@Override
	public HostingRepositoryTask createMergeForChange(@NotNull AbstractPullRequestActivity node, @NotNull SourceSelection selection, @NotNull RepositoryId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		// The change must be an AbstractPositionedComment and primary a GitLabProjectId, or a
		// ClassCastException follows.
		return this.createSimpleAction((AbstractPositionedComment) node, selection, (GitLabProjectId) primary, listener, scope);
	}

	@Override
	public HostingRepositoryTask createRefMerge(@NotNull AbstractPullRequestActivity node, @NotNull String description, @NotNull SourceSelection selection, @NotNull RepositoryId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		// Reply path: the change must be an AbstractPositionedComment, and RefTargetedAction later
		// narrows it further to ProjectCommit.
		return this.createRefAction((AbstractPositionedComment) node, description, selection, (GitLabProjectId) primary, listener, scope);
	}

	@Override
	public HostingRepositoryTask createRefMergeFromPath(@NotNull AbstractPullRequestActivity node, @NotNull String description, @NotNull SourceSelection selection, @NotNull RepositoryId primary, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope scope) {
		// Edit path, with the same casts as createRefMerge.
		return this.createTargetAction((AbstractPositionedComment) node, description, selection, (GitLabProjectId) primary, listener, scope);
	}

	@Override
	public HostingRepositoryTask createMerge(@NotNull Sha1Digest project, @NotNull CommentAnchor options, int position, @NotNull String ref, @NotNull SourceSelection selection, @NotNull RepositoryId primary, @NotNull ServiceLocator locator, @NotNull ProviderRefreshRequester
			listener, @NotNull ShellScope scope) {
		// primary is cast to GitLabProjectId for the null check only; the comment action itself
		// never receives it.
		return this.createCommentAction(project, options, position, ref, selection, (GitLabProjectId) primary, locator, listener, scope);
	}

	private static void $$$reportNull$$$0(int i) {
		Object[] array = new Object[1];
		switch (i) {
			case 1:
			case 9:
			case 15:
			case 21:
				array[0] = "1";
				break;
			case 2:
			case 11:
			case 17:
			case 23:
			case 27:
				array[0] = "3";
				break;
			case 3:
			case 12:
			case 18:
			case 24:
			case 28:
				array[0] = "4";
				break;
			case 4:
			case 13:
			case 19:
			case 29:
				array[0] = "5";
				break;
			case 5:
				array[0] = "6";
				break;
			case 6:
				array[0] = "7";
				break;
			case 7:
				array[0] = "8";
				break;
			case 10:
			case 16:
			case 22:
			case 26:
				array[0] = "2";
				break;
			default:
				array[0] = "0";
				break;
		}
		String value = String.format("Argument %s for @NotNull parameter must not be null", array);
		throw new IllegalArgumentException(value);
	}
}
