/*
 * A java.util.logging handler that prints formatted records to the console. Levels above INFO
 * (WARNING, SEVERE) go to standard error and all others go to standard output.
 */
package norterex;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class ConsoleLogHandler extends Handler {
  
  protected ConsoleLogHandler() {
  }


  @Override
  public void publish(LogRecord record) {
    if (!isLoggable(record)) return;

    String message;
    try {
      message = getFormatter().format(record);
    }
    catch (Exception e) {
      // A formatter failure, including having no formatter set, goes to the ErrorManager. The
      // record is then dropped rather than thrown back to the logging caller.
      reportError(null, e, ErrorManager.FORMAT_FAILURE);
      return;
    }

    ((record.getLevel().intValue() > Level.INFO.intValue()) ? System.err : System.out).print(message);
  }


  @Override
  public void flush() {
    System.out.flush();
    System.err.flush();
  }
  

  @Override
  public void close() {
    flush();
  }
  
}
