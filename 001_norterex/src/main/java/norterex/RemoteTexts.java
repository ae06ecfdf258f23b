package norterex;

/**
 * User-visible strings for the remote commands; labels meant to open a dialog get an ellipsis
 * through UiStrings.ellipsize, while titles are returned unchanged.
 */
public class RemoteTexts {
	public static String fetchLabel() {
		return "Fetch";
	}

	public static String fetchAllLabel() {
		return "Fetch All";
	}

	/**
	 * Labels that open a dialog get an ellipsis. "Fetch", "Fetch All" and "Copy URL" act at once,
	 * so they keep plain text.
	 */
	public static String fetchMoreLabel() {
		return UiStrings.ellipsize("Fetch More");
	}

	public static String addLabel() {
		return UiStrings.ellipsize("Add");
	}

	public static String renameLabel() {
		return UiStrings.ellipsize("Rename");
	}

	public static String deleteLabel() {
		return UiStrings.ellipsize("Delete");
	}

	public static String setDepthLabel() {
		return UiStrings.ellipsize("Set Depth");
	}

	public static String copyUrlLabel() {
		return "Copy URL";
	}

	public static String propertiesLabel() {
		return UiStrings.ellipsize("Properties");
	}

	/**
	 * Titles are shown in dialog headers and never ellipsized.
	 */
	public static String getDeleteRemoteTitle() {
		return "Delete Remote";
	}

	public static String getFetchMoreTitle() {
		return "Fetch More";
	}

	public static String getRenameTitle() {
		return "Rename Remote";
	}

	/**
	 * Descriptions are full sentences and keep their trailing period.
	 */
	public static String getFetchDescription() {
		return "Fetch commits from a remote repository without integrating them with local commits.";
	}

	public static String getFetchAllDescription() {
		return "Fetch commits from all remote repositories without integrating them with local commits.";
	}

	public static String addRemoteLabel() {
		return UiStrings.ellipsize("Add Remote");
	}

	public static String renameRemoteLabel() {
		return UiStrings.ellipsize("Rename Remote");
	}

	public static String deleteRemoteLabel() {
		return UiStrings.ellipsize("Delete Remote");
	}
}
