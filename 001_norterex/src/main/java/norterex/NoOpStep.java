package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless singleton that never selects a step.
 */
class NoOpStep implements RebaseTodoListener
{
  private NoOpStep() {}

  protected static final NoOpStep INSTANCE = new NoOpStep();

  @Override
  public void remap( Map<Sha1Digest, CommitNode> remappedIds )
  {

  }

  @Nullable
  @Override
  public Pair select( List sublist )
  {
    return null;
  }

  @Override
  public void visit( CommitNode commit )
  {
  }
}
