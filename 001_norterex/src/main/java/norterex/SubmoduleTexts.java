/*
 * Supplies the user-facing strings for submodule commands as stateless static methods. Labels are
 * wrapped with UiStrings.ellipsize, while titles and bare words are returned plain. A few messages
 * build their text from an FsPath or a count.
 */
package norterex;

public class SubmoduleTexts {
	/**
	 * This is the ellipsized label; initializeName returns the same word without the ellipsis.
	 */
	public static String initializeLabel() {
		return UiStrings.ellipsize("Initialize");
	}

	public static String initializeSubmoduleTitle() {
		return "Initialize Submodule";
	}

	public static String initializeName() {
		return "Initialize";

	}

	public static String initializeAndPullLabel() {
		return "Initialize & Pull";
	}

	public static String registerSubmoduleTitle() {
		return "Register Submodule";
	}

	public static String addLabel() {
		return UiStrings.ellipsize("Add");
	}

	public static String unregisterSubmoduleTitle() {
		return "Unregister Submodule";
	}

	/**
	 * Returns unregisterWord unchanged, while localizedUnregisterText adds the ellipsis, so both
	 * rest on one word.
	 */
	public static String unregisterText() {
		return unregisterWord();
	}

	public static String localizedUnregisterText() {
		return UiStrings.ellipsize(unregisterWord());
	}

	/**
	 * This is the single source of the word, and it is also embedded in skipWorkingTreeMessage.
	 */
	public static String unregisterWord() {
		return "Unregister";
	}

	public static String addSubmoduleTitle() {
		return "Add Submodule";
	}

	public static String relativePathLabel() {
		return "Relative Path";
	}

	public static String synchronizeSubmodulesTitle() {
		return "Synchronize Submodules";
	}

	public static String synchronizeLabel() {
		return UiStrings.ellipsize("Synchronize");
	}

	public static String resetSubmoduleTitle() {
		return "Reset Submodule";
	}

	/**
	 * resetWord and resetLabel each hold their own copy of the literal, so a change in wording
	 * must touch both.
	 */
	public static String resetWord() {
		return "Reset";
	}

	public static String resetLabel() {
		return UiStrings.ellipsize("Reset");
	}

	public static String deinitLabel() {
		return UiStrings.ellipsize("Deinit");
	}

	public static String deinitSubmoduleTitle() {
		return "Deinit Submodule";
	}

	/**
	 * This follows the deinitLabel pattern: the plain word here, the ellipsized form there.
	 */
	public static String deinitWord() {
		return "Deinit";
	}

	public static String urlLabel() {
		return "URL";
	}

	public static String setUrlTitle() {
		return "Set submodule URL";
	}

	/**
	 * Shown when editing the local clone URL, which this text places in .git/config.
	 */
	public static String customizeUrlMessage() {
		return "You can customize the submodule's clone URL used in .git/config for your local setup.";
	}

	public static String pullSubmodulesTitle() {
		return "Pull submodule repositories";
	}

	public static String initializeAllTitle() {
		return "Initialize all submodules";
	}

	public static String submoduleEntriesAddedMessage() {
		return "Submodule entries will be added to .git/config. You may customize the URLs afterwards or pull immediately.";
	}

	public static String configuredMessage() {
		return "Submodules have been configured.";
	}

	public static String pullIndividualMessage() {
		return "You may now pull individual submodules or on the root directory to clone the configured repositories.";
	}

	public static String registerNestedRootTitle() {
		return "Register nested root as submodule";
	}

	public static String selectSubmoduleUrlMessage() {
		return "Select the URL for the submodule to register.";
	}

	/**
	 * The path is given through toRelativeString, e.g. a path whose relative form is lib/core
	 * yields "Do you want to unregister submodule 'lib/core'?".
	 */
	public static String unregisterConfirmMessage(FsPath path) {
		return "Do you want to unregister submodule '" + path
				.toRelativeString() + "'?";
	}

	public static String adjustFilesMessage() {
		return "All relevant files will be adjusted. Afterwards you will only need to perform a commit to finish the operation. To just skip the submodule from the working tree, use Deinit.";
	}

	public static String gitmodulesUrlLabel() {
		return "URL for .gitmodules";
	}

	public static String synchronizeAllTitle() {
		return "Synchronize all submodules";
	}

	/**
	 * The path is formatted with PathConverter.toRelativePath rather than the
	 * FsPath.toRelativeString used by the unregister and deinit messages.
	 */
	public static String synchronizeSubmoduleMessage(FsPath path) {
		return "Synchronize submodule '" + PathConverter
				.toRelativePath(path) + "'";
	}

	public static String entriesUpdatedMessage() {
		return "Submodule entries will be updated in .git/config. You may customize the URLs afterwards or pull immediately.";
	}

	public static String entryUpdatedMessage() {
		return "The submodule entry will be updated in .git/config. You may customize the URL afterwards or pull immediately.";
	}

	public static String synchronizeWord() {
		return "Synchronize";
	}

	/**
	 * Returns the same text as pullSubmodulesTitle but is a separate method.
	 */
	public static String pullSubmodulesAction() {
		return "Pull submodule repositories";
	}

	public static String pullSubmoduleTitle() {
		return "Pull submodule repository";

	}

	/**
	 * The path is concatenated directly, so its string form appears here rather than
	 * toRelativeString.
	 */
	public static String resetConfirmMessage(FsPath path) {
		return "Do you want to reset submodule '" + path
				+ "' to the commit registered in the repository?";
	}

	/**
	 * The count is inserted as given, e.g. 4 yields "Do you want to reset 4 submodules to their
	 * commit registered in the repository?".
	 */
	public static String resetManyMessage(int count) {
		return "Do you want to reset " + count
				+ " submodules to their commit registered in the repository?";
	}

	public static String checkoutCommitMessage() {
		return "The corresponding commit will be checked out, so the submodule content will match the content of the registered commit.";
	}

	/**
	 * The path appears in its relative form, as in unregisterConfirmMessage.
	 */
	public static String deinitConfirmMessage(FsPath path) {
		return "Do you want to deinit submodule '" + path.toRelativeString()
				+ "'?";
	}

	/**
	 * This message ends with unregisterWord, so changing that word also changes this text.
	 */
	public static String skipWorkingTreeMessage() {
		return "The submodule will be skipped from the working tree. To get rid from the (remote) repository, you have to use "
				+ unregisterWord() + " instead.";
	}
}
