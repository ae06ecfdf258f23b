package norterex;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Collects the paths of JSON records.
 */
class PullRequestChangePathCollector extends JsonHandler
{
  final List paths;

  /**
   * The service argument is accepted but not kept.
   */
  PullRequestChangePathCollector( final BitBucketPullRequestService service, final List paths )
  {
    super();
    this.paths = paths;
  }

  @Override
  public void handle( final JSONObject record )
  {
    // Reads the nested value with JsonHttpClient's slash-separated path.
    String path = JsonHttpClient.getValueAt( record, "path/toString", String.class );
    this.paths.add(path);
  }
}
