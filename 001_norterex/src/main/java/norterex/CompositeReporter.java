/*
 * Sends each assertion error or fatal report to two AssertionLogger instances, first and then
 * second. Nothing catches an exception from the first, so such an exception stops delivery to the
 * second.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompositeReporter implements AssertionLogger {
  
  private final AssertionLogger first;
  private final AssertionLogger second;

  
  public CompositeReporter(@NotNull AssertionLogger first, @NotNull AssertionLogger second) {
    this.first = first;
    this.second = second;
  }
  

  @Override
  public void error(String message, Throwable throwable) {
    first.error(message, throwable);
    second.error(message, throwable);
  }


  @Override
  public void fatal(String message, Throwable throwable) {
    first.fatal(message, throwable);
    second.fatal(message, throwable);
  }

}
