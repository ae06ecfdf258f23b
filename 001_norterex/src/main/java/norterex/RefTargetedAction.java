/*
 * Posts a reply text into an existing comment's discussion as a GitLab task. The factory builds it
 * with the comment and text, and performAction, run after the base class has connected, sends the
 * reply through the merge-request API.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefTargetedAction extends GitLabAction {
	/**
	 * text is kept as ref and becomes the reply body.
	 */
	RefTargetedAction(final GitLabActionFactory factory, final ServiceLocator locator,
					  final AbstractPositionedComment target, final String text) {
		super(locator);
		this.target = target;
		this.ref = text;
	}

	@Override
	protected void performAction(@NotNull RepoPaths paths, @NotNull GitLabMergeRequestApi api, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refresher, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) {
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

		// The target must be a ProjectCommit; any other AbstractPositionedComment raises
		// ClassCastException here.
		final ProjectCommit post = (ProjectCommit) this.target;
		// Replies using the commit's own comment object and ref name, with ref as the reply text.
		api.replyToDiscussion(post.getComment(), post.getRefName(), this.ref);
	}

	final AbstractPositionedComment target;
	final String ref;

	/**
	 * Index i reports argument position i, e.g. 1 for api; index 0 falls to the default.
	 */
	private static void $$$reportNull$$$0(int i) {
		Object[] array = new Object[1];
		switch (i) {
			case 1:
				array[0] = "1";
				break;
			case 2:
				array[0] = "2";
				break;
			case 3:
				array[0] = "3";
				break;
			case 4:
				array[0] = "4";
				break;
			case 5:
				array[0] = "5";
				break;
			case 6:
				array[0] = "6";
				break;
			case 7:
				array[0] = "7";
				break;
			case 8:
				array[0] = "8";
				break;
			default:
				array[0] = "0";
				break;
		}
		String value = String.format("Argument %s for @NotNull parameter must not be null", array);
		throw new IllegalArgumentException(value);
	}
}
