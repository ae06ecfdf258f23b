package norterex;

import org.jetbrains.annotations.Nullable;

/** Push text strings collection */
public final class PushStrings {

	/** Returns 'Push' */
	public static String getPushLabel() {
		return "Push";
	}

	/** Returns 'Push local commits to the remote origin repository.' */
	public static String getPushDescription() {
		return "Push local commits to the remote origin repository.";
	}

	/** Returns 'Push' */
	public static String getPushTitle() {
		return "Push";
	}

	/** Returns 'Push To...' */
	public static String getPushToLabel() {
		// The ellipsis is added to the shared "Push To" name, so renaming it changes both the
		// label and getPushToName() together.
		return UiStrings.ellipsize(getPushToName());
	}

	/** Returns 'Push local commits to a remote repository, allowing to choose the target repository.' */
	public static String getPushToDescription() {
		return "Push local commits to a remote repository, allowing to choose the target repository.";
	}

	/** Returns 'Push To' */
	public static String getPushToTitle() {
		return "Push To";
	}

	/** Returns 'Push' */
	public static String getPushMenuLabel() {
		return "Push";
	}

	/** Returns 'Push To' */
	public static String getPushToName() {
		return "Push To";
	}

	/** Returns 'Target Repository' */
	public static String getTargetRepositoryLabel() {
		return "Target Repository";
	}

	/** Returns 'Push' */
	public static String getPushActionName() {
		return "Push";
	}

	/** Returns 'Push ...' */
	public static String describePush(@Nullable String remote, @Nullable String ref) {
		StringBuilder s = new StringBuilder();
		s.append("Push ");
		if (ref != null) {
			s.append("'").append(ref).append("'");
		} else {
			s.append("local commits");
		}
		s.append(" to ");
		if (remote != null) {
			s.append("remote '").append(remote).append("'");
		} else {
			s.append("a remote repository");
		}
		return s.toString();
	}

	/** Returns 'Select the target repository where to push the ref(s).' */
	public static String getTargetRepositoryHint() {
		return "Select the target repository where to push the ref(s).";
	}

	/** Returns 'Force pushing (even if it's not fast-forward)' */
	public static String getForcePushLabel() {
		return "Force pushing (even if it's not fast-forward)";
	}

	/** Returns 'Push Up To...' */
	public static String getPushUpLabel() {
		return UiStrings.ellipsize(getPushUpToName());
	}

	/** Returns 'Push Up To' */
	public static String getPushUpToName() {
		return "Push Up To";
	}

	/** Returns 'Allow modifying pushed commits' */
	public static String getAllowModifyPushedLabel() {
		return "Allow modifying pushed commits";
	}

	/** Returns 'Allow modifying pushed commits (e.g. forced-push)' */
	public static String getAllowModifyPushedHint() {
		// Built from the label so the hint stays in step with the label text.
		return getAllowModifyPushedLabel() + " (e.g. forced-push)";
	}

	/** Returns 'Remove remote branches which don't have a local counterpart' */
	public static String getRemoveStaleBranchesLabel() {
		return "Remove remote branches which don't have a local counterpart";
	}

	/** Returns 'Push' */
	public static String getPushActionTitle() {
		return "Push";
	}

	/** Returns 'Submodule handling*' */
	public static String getSubmoduleHandlingLabel() {
		return "Submodule handling*";
	}

	/** Returns '* if repository commit references non-pushed submodule commit' */
	public static String getSubmoduleNote() {
		return "* if repository commit references non-pushed submodule commit";
	}

	/** Returns 'ignore submodules' */
	public static String getIgnoreSubmodulesLabel() {
		return "ignore submodules";
	}

	/** Returns 'abort if any needs to be pushed' */
	public static String getAbortIfNeededLabel() {
		return "abort if any needs to be pushed";
	}

	/** Returns 'push submodules first' */
	public static String getPushSubmodulesFirstLabel() {
		return "push submodules first";
	}

	/** Returns 'unsupported (...)' */
	public static String describeUnsupported(@Nullable String info) {
		// A null info is not filtered, so it appears literally as "unsupported (null)".
		return "unsupported" + " (" + info + ")";
	}

	/** Returns 'Push to Gerrit...' */
	public static String getPushToGerritLabel() {
		return UiStrings.ellipsize("Push to Gerrit");
	}

	/** Returns 'Push to Gerrit for review.' */
	public static String getPushToGerritDescription() {
		return "Push to Gerrit for review.";
	}

	/** Returns 'Push Gerrit' */
	public static String getPushGerritName() {
		return "Push Gerrit";
	}

	/** Returns 'Can't modify an already pushed commit.' */
	public static String getAlreadyPushedMessage() {
		return "Can't modify an already pushed commit.";
	}

	/** Returns 'If you understand the implications and still wish to proceed, you can enable the option...' */
	public static String getModifyPushedHelpMessage() {
		// Quotes the exact label of the preference so the message names the option as the user
		// sees it in Preferences.
		return "If you understand the implications and still wish to proceed, you can enable the option" +
			" '" + getAllowModifyPushedLabel() + "' in the Preferences.";
	}
}
