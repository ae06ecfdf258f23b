/*
 * Static user-facing texts for undoing the last commit, including the confirmation details block.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;

public final class UndoCommitTexts {
	public static String getTitle() {
		return UiStrings.ellipsize(getName());
	}

	public static String getName() {
		return "Undo Last Commit";
	}

	public static String getCantUndoMessage() {
		return "Can't undo the last commit.";
	}

	public static String getNoCommitMessage() {
		return "There is no commit to undo.";
	}

	public static String getConfirmMessage(boolean pushed) {
		return pushed ? "Do you want to undo the last, already pushed commit?" : "Do you want to undo the last local commit?";
	}

	/**
	 * Builds the details line by line. For example, pushed false with message "Fix typo" and
	 * author "dev" gives "Message: Fix typo\nAuthor: dev\nDate: ", then the formatted date, a
	 * blank line and the index note. With pushed true, a warning paragraph comes first.
	 */
	public static String getConfirmDetails(boolean pushed, String messageString, String authorString, Date date, DateFormat formatter) {
		StringBuilder details = new StringBuilder();
		if (pushed) {
			details.append("Undoing an already pushed commit might cause serious problems!\n\n");
		}

		details.append("Message: ");
		details.append(messageString);
		details.append("\nAuthor: ");
		details.append(authorString);
		details.append("\nDate: ");
		details.append(formatter.format(date));
		details.append("\n\n");
		details.append("The committed files will be put back into the index.");
		return details.toString();
	}

	public static String getUndoLabel() {
		return "Undo";
	}
}
