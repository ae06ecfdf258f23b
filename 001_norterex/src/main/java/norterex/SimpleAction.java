/*
 * Deletes one existing merge-request comment as a GitLab task. The factory creates it with the
 * comment, and performAction, called once the base class has built the API connection, issues the
 * deletion.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class SimpleAction extends GitLabAction {
	/**
	 * Holds only the target comment, since a deletion needs no text.
	 */
	SimpleAction(final GitLabActionFactory factory, final ServiceLocator locator,
				 final AbstractPositionedComment target) {
		super(locator);
		this.target = target;
	}

	@Override
	protected void performAction(@NotNull RepoPaths paths, @NotNull GitLabMergeRequestApi api, @NotNull RepositoryClient client, @NotNull CommandOutputSink command, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refreshner, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException {
		if (paths == null) {
			$$$reportNull$$$0(0);
		}

		if (api == null) {
			$$$reportNull$$$0(1);
		}

		if (client == null) {
			$$$reportNull$$$0(2);
		}

		if (command == null) {
			$$$reportNull$$$0(3);
		}

		if (listener == null) {
			$$$reportNull$$$0(4);
		}

		if (refreshner == null) {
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

		// Passes the target unchanged, so any AbstractPositionedComment subtype is accepted here,
		// unlike the ProjectCommit cast in RefTargetedAction.
		api.deleteComment(this.target);
	}

	final AbstractPositionedComment target;

	/**
	 * Maps index i to argument position i, e.g. 5 for refreshner; index 0 is the default.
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
