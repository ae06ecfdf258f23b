/*
 * Forwards assertion errors and fatal failures to the logger named "assertions", which is looked
 * up from Log again on every call.
 */
package norterex;

public class AssertionReporter implements AssertionLogger {
  
  @Override
  public void error(String message, Throwable throwable) {
    assertionLogger().error(message, throwable);
  }


  @Override
  public void fatal(String message, Throwable throwable) {
    assertionLogger().fatal(message, throwable);
  }
  
  
  private Logger2 assertionLogger() {
    return Log.getLogger("assertions");
  }

}
