/*
 * Holds one shared ChangeGroup constant giving Azure DevOps' names and its pull request wording.
 */
package norterex;

public class AzureDevOps
{
  public static final ChangeGroup PROVIDER=new ChangeGroup(
      "Azure DevOps",
      "pull request",
      "pull requests",
      "Pull Request",
      "Pull Requests",
      "Pr",
      "Abandon");
}
