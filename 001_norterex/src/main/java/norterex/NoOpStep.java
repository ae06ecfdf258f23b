/*
 * Shared singleton rebase step that does nothing: no remapping, no attachment and a null
 * description.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class NoOpStep implements RebaseTodoListener
{
  private NoOpStep() {}

  /**
   * The private constructor leaves this as the only instance.
   */
  protected static final NoOpStep INSTANCE = new NoOpStep();

  @Override
  public void remapCommits( Map<Sha1Digest, CommitNode> remappedIds )
  {

  }

  @Nullable
  @Override
  public Pair describeRebase( List sublist )
  {
    return null;
  }

  @Override
  public void attachMovedCommit( CommitNode commit )
  {
  }
}
