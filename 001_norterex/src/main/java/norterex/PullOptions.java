/*
 * Fixed request for one pull or fetch: a repository-to-remote map (from PullDialog, a null remote
 * means all remotes), pull versus fetch, nullable rebase and tag choices, and the remember flag.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PullOptions
{
  protected final Map repositoryMap;
  protected final boolean pull;
  protected final Boolean rebase;
  protected final Boolean updateTags;
  protected final boolean rememberDefault;

  public PullOptions(Map repositoryMap, boolean pull, @Nullable Boolean rebase, @Nullable Boolean updateTags, boolean rememberDefault)
  {
    this.repositoryMap = repositoryMap;
    this.pull = pull;
    this.rebase = rebase;
    this.updateTags = updateTags;
    this.rememberDefault = rememberDefault;
  }
}
