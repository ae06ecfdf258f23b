/*
 * Callback for paged JSON results. It turns each project record into a ProjectKey built from its
 * key field and adds it to the caller's list. The owner argument is not stored.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Collects projects from JSON records.
 */
class ProjectCollector extends JsonHandler
{
  final List projects;

  ProjectCollector( final ProjectClient owner, final List projects )
  {
    super();
    this.projects = projects;
  }

  @Override
  public void handle( final JSONObject record )
  {
    String name = JsonHttpClient.getValueAt( record, "name", String.class );
    String key = JsonHttpClient.getValueAt( record, "key", String.class );
    projects.add( new ProjectKey( key ) );
  }
}
