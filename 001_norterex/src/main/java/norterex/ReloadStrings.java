package norterex;

/**
 * Text strings for reload action.
 */
public final class ReloadStrings {

	//
	// public methods
	//

	public static String getReloadLabel() {
		// Label used for the reload action.
		return "Reload";
	}

	public static String getReloadActionName() {
		return "Reload";
	}

	public static String getReloadDescription() {
		// Description shown for the reload action.
		return "Reload content from file system and recompare.";
	}
}
