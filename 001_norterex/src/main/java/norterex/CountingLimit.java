/*
 * Counts commits down from a limit and reports reached once more than limit commits are counted,
 * optionally logging a warning built from the limit and setting a shared flag.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class CountingLimit implements LimitCondition
{
  private final int limit;
  private final boolean skipMerges;

  @Nullable
  private final Function<Integer, String> onLimit;

  @Nullable
  private final AtomicBoolean limitFlag;

  private int remaining;

  public CountingLimit( int limit )
  {
    this( limit, false, null, null );
  }

  public CountingLimit( int limit, boolean skipMerges, @Nullable final Function<Integer, String> onLimit, @Nullable final AtomicBoolean limitFlag )
  {
    this.limit = limit;
    this.remaining = limit;
    this.skipMerges = skipMerges;
    this.onLimit = onLimit;
    this.limitFlag = limitFlag;
  }

  @Override
  public boolean isLimitReached( Sha1Digest commitId, Sha1Digest[] parentIds, boolean added )
  {
    // Without skipMerges only calls with added false are counted; with it every call is counted.
    if (!added || skipMerges)
    {
      remaining--;
      // With limit 2 the third counted call makes remaining -1, the first reached result; the
      // warning and flag repeat on later counted calls.
      boolean reached = remaining<0;
      if ( reached )
      {
        if( onLimit!=null )
        {
          LogGraphBuilder.graphLog.warn( onLimit.apply( limit ) );
        }

        if (limitFlag!=null)
          limitFlag.set( true );
      }
      return reached;
    }
    else
    {
      return remaining<0;
    }
  }

  @Override
  public String toString()
  {
    return "counting(" + remaining + ")";
  }
}
