/*
 * Static title and description for the Git executable page; the description embeds
 * GitUser.getAuthorEmail().
 */
package norterex;

final class GitExecutableTexts {
  public static String getTitle() {
    return "Git Executable";
  }

  public static String getDescription() {
    return GitUser.getAuthorEmail() + " requires compatible Git installations on your system. Please specify the paths to your 'git' executable.";
  }

}
