/*
 * Callback for paged JSON results. It parses each repository record of a project using the owner
 * client's server settings and appends it to the list passed in by the caller.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Collects the repositories of a project from JSON records.
 */
class ProjectRepositoryCollector extends JsonHandler
{
  final List repositories;
  final ProjectClient owner;

  /**
   * The parameter named projects is stored as the repositories list.
   */
  ProjectRepositoryCollector( final ProjectClient owner, final List projects )
  {
    super();
    this.owner = owner;
    this.repositories = projects;
  }

  @Override
  public void handle( final JSONObject record )
  {
    repositories.add( BitBucketPullRequestService.parseRepository( record, owner.client.getServerSettings() ) );
  }
}
