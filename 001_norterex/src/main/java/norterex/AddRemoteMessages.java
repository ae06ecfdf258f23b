package norterex;

/**
 * User-visible strings for adding a remote before pushing.
 */
public class AddRemoteMessages {
	/**
	 * Also the start of the dialog title, which appends the repository name.
	 */
	public static String getTitle() {
		return "Add Remote";
	}

	public static String getDescription() {
		return "Enter the URL and the name of the remote repository to add.";
	}
}
