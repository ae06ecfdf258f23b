package norterex;

/**
 * User-visible strings for adding a remote before pushing.
 */
public class AddRemoteMessages {
	public static String getTitle() {
		return "Add Remote";
	}

	public static String getDescription() {
		return "The repository has no remote yet. Enter the URL of the remote repository to push to.";
	}
}
