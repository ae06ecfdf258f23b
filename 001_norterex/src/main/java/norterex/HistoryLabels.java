/*
 * Supplies fixed English texts for the history view, and builds the title of a commit's change
 * view from its subject and an optional author and date.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class HistoryLabels {
	public static String getWholeRepoDescription() {
		return "Show the history for the whole repository.";
	}

	public static String getFileDescription() {
		return "Show the history for selected file or directory.";
	}

	public static String getGraphLabel() {
		return "Graph";
	}

	public static String getCommitLabel() {
		return "Commit";
	}

	public static String getFilesLabel() {
		return "Files";
	}

	public static String getCompareWithWorkingTreeLabel() {
		// The label form passes the text through UiStrings.ellipsize, while
		// getCompareWithWorkingTreeText returns it unchanged.
		return UiStrings.ellipsize(
				getCompareWithWorkingTreeText());
	}

	public static String getCompareWithWorkingTreeText() {
		return "Compare with Working Tree";
	}

	public static String getChangesTitle(String commitSubject,
										 @Nullable String author, @Nullable String date) {
		StringBuilder sb = new StringBuilder();
		sb.append("Changes of ");
		sb.append(commitSubject);
		// Null parts are left out: subject S, author A and date D give "Changes of S (A) - D", and
		// a null author gives "Changes of S - D".
		if (author != null) {
			sb.append(" (");
			sb.append(author);
			sb.append(")");
		}
		if (date != null) {
			sb.append(" - ");
			sb.append(date);
		}
		return sb.toString();
	}

	public static String getCommentsLabel() {
		return "Comments";
	}

	public static String getDebugLogLabel() {
		return "Debug Log";
	}
}
