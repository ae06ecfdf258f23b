package norterex;

public class GitLabTerms {
  /**
   * GitLab's names for change groups, singular and plural, lower and title case.
   */
  public static final ChangeGroup GITLAB = new ChangeGroup("GitLab",
      "merge request", "merge requests", "Merge Request", "Merge Requests",
      "Mr", "Close");
}
