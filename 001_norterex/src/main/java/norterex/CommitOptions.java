package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit options for the commit panels and the message editor: which files are preselected and
 * how comment lines in the message are handled.
 */
public interface CommitOptions extends ChangeSource {
	/**
	 * Whether missing files are preselected.
	 */
	boolean isAmend2();

	/**
	 * Whether untracked files are preselected.
	 */
	boolean isSignOff();

	boolean isSkipHooks();

	@NotNull
	SubjectChoice getCommentMode();
}
