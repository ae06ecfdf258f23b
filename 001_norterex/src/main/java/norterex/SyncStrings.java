package norterex;

/**
 * User-visible strings for the sync command, which pulls and pushes in one go; the order depends
 * on the sync settings.
 */
public class SyncStrings {
	public static String getSyncLabel() {
		return "Sync";
	}

	public static String getConfirmLabel() {
		return "Sync";
	}

	/**
	 * The general description names no order; the two below name one order each.
	 */
	public static String getSyncDescription() {
		return "Pulls and pushes the current branch of the selected repositories.";
	}

	public static String getPushPullDescription() {
		return "Pushes, then pulls the current branch of the selected repositories.";
	}

	public static String getPullPushDescription() {
		return "Pulls, then pushes the current branch of the selected repositories.";
	}
}
