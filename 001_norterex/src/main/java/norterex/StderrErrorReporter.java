/*
 * Reports errors and fatal errors the same way to standard error: first the current thread, then
 * the throwable's stack trace. The message argument is not printed.
 */
package norterex;

import java.io.PrintStream;

public class StderrErrorReporter implements AssertionLogger {
  @Override
  public void error(String message, Throwable th) {
    printThrowable(th, System.err);
  }

  @Override
  public void fatal(String message, Throwable th) {
    printThrowable(th, System.err);
  }

  private void printThrowable(Throwable th, PrintStream s) {
    s.println(Thread.currentThread());
    th.printStackTrace(s);
  }
}
