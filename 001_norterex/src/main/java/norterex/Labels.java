package norterex;

/**
 * Texts of the working tree window's views.
 */
public class Labels {
	public static String commitMessage() {
		// Text of the commit message view.
		return "Commit Message";
	}
}
