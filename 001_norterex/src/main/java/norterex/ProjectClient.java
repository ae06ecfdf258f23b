package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Bitbucket Server REST client for projects and repositories.
 */
public class ProjectClient
{
  @NotNull final BitbucketServerClient client;

  public ProjectClient(@NotNull BitbucketServerClient client)
  {
    this.client = client;
  }

  /**
   * Lists the logged-in user's repositories.
   *
   * @return Repository list.
   */
  public List listUserRepositories() throws IOException
  {
    ArrayList results = new ArrayList<>();
    // "~" plus the user name addresses the user's personal project; all pages are fetched before
    // returning.
    client.fetchAllPages( "projects/~" + client.getUserName() + "/repos",
                          new PersonalRepositoryCollector( this, results ) );
    return results;
  }

  /**
   * Lists all accessible Bitbucket Server projects.
   *
   * @return Project list.
   */
  public List listProjects() throws IOException
  {
    ArrayList projects = new ArrayList<>();
    client.fetchAllPages( "projects", new ProjectCollector( this, projects ) );
    return projects;
  }

  /**
   * Lists all repositories of a project.
   *
   * @param project Project.
   *
   * @return Repository list.
   */
  public List listProjectRepositories(@NotNull ProjectKey project) throws IOException
  {
    ArrayList repositories = new ArrayList<>();
    // The project's value is put into the path unescaped.
    client.fetchAllPages( "projects/" + project.getValue() + "/repos",
                          new ProjectRepositoryCollector( this, repositories ) );
    return repositories;
  }
}
