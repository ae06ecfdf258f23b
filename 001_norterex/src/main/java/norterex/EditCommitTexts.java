/*
 * Supplies the fixed English title and messages for the edit-last-commit dialogs;
 * getRepositoryStateMessage splices a state name into its sentence.
 */
package norterex;

final class EditCommitTexts {
	public static String getEditTitle() {
		return "Edit Last Commit Message";
	}

	public static String getNoEditMessage() {
		return "Can't edit the last commit's message.";
	}

	public static String getNoCommitMessage() {
		return "There is no commit to edit.";
	}

	public static String getRepositoryStateMessage(String state) {
		return "The repository must not be in " + state + " state.";
	}
}
