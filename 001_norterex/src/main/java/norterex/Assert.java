/*
 * Static precondition checks that throw InternalError with the given message, or an empty one,
 * when a condition is false. Every public entry point funnels into one private check and differs
 * only in name and in whether it returns the checked object.
 */
package norterex;

public final class Assert
{
  public static void checkNotNull( Object o )
  {
    checkWith( o != null, "Object must not be null!" );
  }


  /**
   * Checks like checkNotNull and returns the object, so the check can stand in an expression.
   */
  public static <T> T notNull( T o )
  {
    checkNotNull( o );
    return o;
  }


  public static void check( boolean condition )
  {
    checkWith( condition, "" );
  }


  public static void assertTrue( boolean condition )
  {
    checkWith( condition, "" );
  }


  public static void assertTrue( boolean condition, String message )
  {
    checkWith( condition, message );
  }


  public static <T> T requireNotNull( T o )
  {
    checkNotNull( o );
    return o;
  }


  public static void isTrue( boolean condition )
  {
    checkWith( condition, "" );
  }


  private static void checkWith( boolean condition, String s )
  {
    if ( !condition )
    {
      fail( s );
    }
  }

  private static void fail( String s )
  {
    // InternalError is an Error rather than an Exception, so a catch block for Exception does not
    // intercept a failed check.
    throw new InternalError( s );
  }
}
