/*
 * Four fixed instances compared by identity: undefined, mixed, false and true. of maps null to
 * UNDEFINED and a Boolean to TRUE or FALSE, so MIXED is reachable only by direct reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TriState
{
  public static final TriState UNDEFINED = new TriState();
  public static final TriState MIXED = new TriState();
  public static final TriState FALSE = new TriState();
  public static final TriState TRUE = new TriState();

  @NotNull
  public static TriState of(@Nullable Boolean value)
  {
    if (value == null)
    {
      return UNDEFINED;
    }
    else
    {
      TriState result = value.booleanValue() ? TRUE : FALSE;
      return result;
    }
  }

  /**
   * The private constructor means the four constants are the only instances, which makes identity
   * checks valid.
   */
  private TriState()
  {
  }

  public boolean isUndefined()
  {
    return this == UNDEFINED;
  }

  public boolean isMixed()
  {
    return this == MIXED;
  }

  public boolean isTrue()
  {
    return this == TRUE;
  }
}
