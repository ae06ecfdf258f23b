/*
 * Holds the fixed English labels for the reset dialogs: the button name, a description for each
 * mode ('soft', 'mixed', 'hard', 'merge', 'keep'), with a warning or explanation where a mode can
 * discard changes or abort, the reset-to-commit dialog title and prompt, and the line-endings
 * option text. Names such as getName and getCaption are inherited from ResetTexts.
 */
package norterex;

public class ResetDialogTexts extends ResetTexts {
	public static String getAdvancedName() {
		return "Reset";
	}

	public static String getMixedDescription() {
		return "Reset the Index but not the working tree - 'mixed'";
	}

	public static String getStagedLostWarning() {
		return "Current staged changes will be lost!";
	}

	public static String getSoftDescription() {
		return "Don't touch the Index nor the working tree - 'soft'";
	}

	public static String getSoftExplanation() {
		return "The Index will show all changes between the previous HEAD and the selected commit.";
	}

	public static String getHardDescription() {
		return "Reset the Index and the working tree - 'hard'";
	}

	/**
	 * confirmReset shows this text instead of the command line when the configured mode is hard.
	 */
	public static String getHardWarning() {
		return "Current staged and local changes will be lost!";
	}

	public static String getMergeDescription() {
		return "Reset the Index and the working tree, skipping working tree modified files - 'merge'";
	}

	public static String getMergeExplanation() {
		return "Similar to 'hard'. If a file to be replaced has working tree changes, the reset is aborted.";
	}

	public static String getKeepDescription() {
		return "Reset the Index and the working tree, skipping modified files - 'keep'";
	}

	/**
	 * Differs from 'merge' in that Index changes also abort the reset, not only working tree
	 * changes.
	 */
	public static String getKeepExplanation() {
		return "Similar to 'hard'. If a file to be replaced has working tree or Index changes, the reset is aborted.";
	}

	public static String getCommitDialogTitle() {
		return "Reset to a commit";
	}

	public static String getCommitDialogText() {
		return "Select a commit to reset the working tree and Index to.";
	}

	public static String getLineEndingsDescription() {
		return "Thoroughly fix line-endings according to .gitattributes";
	}
}
