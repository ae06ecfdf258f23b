/*
 * Walks a throwable's cause chain to its innermost cause and can attach a new cause there.
 */
package norterex;

public class ExceptionUtils {

  public static Throwable getRootCause(Throwable cause) {
    Throwable nested = cause.getCause();
    return nested != null ? getRootCause(nested) : cause;
  }

  public static void attachCause(Throwable e, Throwable cause) {
    Throwable rootCause = getRootCause(e);
    rootCause.initCause(cause);
  }
}
