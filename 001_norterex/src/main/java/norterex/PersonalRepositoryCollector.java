/*
 * Callback for paged JSON results. It parses each record into a repository using the owning
 * client's server settings and appends it to the list supplied by the caller.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Collects the user's repositories from JSON records.
 */
class PersonalRepositoryCollector extends JsonHandler
{
  final List results;
  final ProjectClient owner;


  PersonalRepositoryCollector( final ProjectClient owner, final List results )
  {
    super(  );
    this.owner = owner;
    this.results = results;
  }

  @Override
  public void handle( final JSONObject record )
  {
    // The list is shared with the caller and filled in place, one entry per record.
    results.add( BitBucketPullRequestService.parseRepository( record, owner.client.getServerSettings() ) );
  }
}
