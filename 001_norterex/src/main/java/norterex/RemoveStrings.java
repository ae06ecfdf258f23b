/*
 * User-visible texts for the remove action. The name and both the remove and confirm labels are
 * the same word, and getTitle passes that name through UiStrings.ellipsize.
 */
package norterex;

public final class RemoveStrings {
  public static String getTitle() {
    return UiStrings.ellipsize(getName());
  }

  public static String getName() {
    return getRemoveLabel();
  }

  public static String getDescription() {
    return "Remove selected files or directories from repository.";
  }

  public static String getDeleteLocalFilesLabel() {
    return "Delete local files";
  }

  public static String getRemoveLabel() {
    return "Remove";
  }

  public static String getConfirmLabel() {
    return "Remove";
  }

  public static String getUntrackedDirectoryMessage(String entryName) {
    // The entry name is inserted as given, between quotes.
    return "Do you really want to remove the untracked directory \'" + entryName + "\'?";
  }

  public static String getDeleteLocalFilesWarning() {
    return "All local files will be deleted and this deletion can\'t be undone anymore.";
  }
}
