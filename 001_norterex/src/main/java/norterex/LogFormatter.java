/*
 * Formats each record as one text block. The block holds the prefix, the uptime, the wall-clock
 * time in brackets, the thread name, the level, the logger name right-aligned in 20 columns, " - "
 * and the raw message. It is followed by any stack trace and a line separator. The Date and
 * SimpleDateFormat are reused for every record, which is why format is synchronized.
 */
package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import org.jetbrains.annotations.NotNull;

public class LogFormatter extends Formatter {
  
  private final Date date = new Date();
  
  private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  private final String prefix;
  
  
  public LogFormatter(@NotNull String prefix) {
    this.prefix = prefix;
  }


  @Override
  public synchronized String format(LogRecord record) {
    // The reused Date is set to the record's own time, not the current time.
    date.setTime(record.getMillis());
    
    StringBuilder builder = new StringBuilder();
    builder.append(prefix);
    DateUtils.appendDuration(Log.uptime(), false, builder);
    builder.append(" (");
    builder.append(dateFormat.format(date));
    builder.append(") [");
    // This is the thread running format, which for a handler that publishes synchronously is the
    // thread that logged.
    builder.append(Thread.currentThread().getName());
    builder.append("] ");
    builder.append(record.getLevel().getName());
    builder.append(" ");
    appendPadded(record.getLoggerName(), 20, builder);
    builder.append(" - ");
    builder.append(record.getMessage());
    
    Throwable thrown = record.getThrown();
    if (thrown != null) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      // The leading line break starts the stack trace on the line after the message.
      printWriter.println();
      thrown.printStackTrace(printWriter);
      printWriter.close();
      builder.append(stringWriter.toString());      
    }

    builder.append(SystemProperties.lineSeparator);
    
    return builder.toString();
  }
  
  
  /**
   * Pads on the left with spaces up to min characters. For example, "db" gets 18 spaces; longer
   * names are appended whole and are not truncated.
   */
  private void appendPadded(String s, int min, StringBuilder builder) {
    s = StringUtils.nullToEmpty(s);

    int n = s.length();    
    if (n < min) {
      for (; n < min; ++n) {
        builder.append(' ');
      }
    }
    
    builder.append(s);
  }

}
