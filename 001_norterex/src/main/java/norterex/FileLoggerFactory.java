/*
 * Sets up java.util.logging so that records reach a rotating log file through FileHandler, and
 * optionally the console through ConsoleLogHandler; it then serves JulLoggers as its parent does.
 * The static configure loads settings from a URL and clears every root handler before adding its
 * own. The constructors instead point LogManager at a config file through a system property. Both
 * paths then call addHandlers. It reads size, count and append settings from the LogManager and
 * formats every record with LogFormatter.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileLoggerFactory extends JulLoggerFactory {
  
  public static FileLoggerFactory configure(@NotNull URL configFileUrl, @NotNull Path logFileTemplatePath) {
    LogManager logManager = LogManager.getLogManager();
    // If reading the configuration fails, the error is logged and setup goes on with whatever
    // configuration the LogManager already held.
    try (InputStream inputStream = configFileUrl.openStream()) {
      logManager.readConfiguration(inputStream);
    } 
    catch (IOException e) {
      Log.getLogger("logger").error("Failed to configure logger from " + configFileUrl, e);
    }
    
    // Every handler on the root logger is removed, including any the new configuration installed.
    // This leaves none for addHandlers to find, so addHandlers goes on to add the file handler.
    Logger rootLogger = Logger.getLogger("");
    Handler[] rootHandlers = rootLogger.getHandlers();
    for (Handler handler : rootHandlers) {
      rootLogger.removeHandler(handler);
    }

    FileLoggerFactory logJulLoggerFactory = new FileLoggerFactory();
    logJulLoggerFactory.addHandlers(logFileTemplatePath, logManager, "", false);
    return logJulLoggerFactory;
  }
  
  
  public FileLoggerFactory(@NotNull Path configFilePath, @Nullable Path logFileTemplatePath) {
    this(configFilePath, logFileTemplatePath, "");
  }


  public FileLoggerFactory(@NotNull Path configFilePath, @Nullable Path logFileTemplatePath, String logPrefix) {
    // LogManager reads this property when it first initializes, so the property only takes effect
    // if it is set before that happens.
    System.getProperties().put("java.util.logging.config.file", configFilePath.toAbsolutePath().normalize().toString());
    LogManager logManager = LogManager.getLogManager();

    // The fallback passed is whether the class name ends with "QJulLoggerFactory". For
    // FileLoggerFactory it does not, so the fallback is false.
    boolean attachStdout = 
        SystemProperties.getBoolean("consoleLogging", 
                                    FileLoggerFactory.class.getName().endsWith("QJulLoggerFactory"));
    
    // A null template puts the log beside the config file. For example,
    // /app/conf/logging.properties gives /app/conf/log.txt.
    addHandlers(logFileTemplatePath != null ? logFileTemplatePath : configFilePath.resolveSibling("log.txt"), 
                logManager, 
                logPrefix, 
                attachStdout);
  }
  
  
  /**
   * Used by configure, which does its own LogManager setup before calling addHandlers.
   */
  private FileLoggerFactory() {
  }
  
  
  private void addHandlers(@NotNull Path logFileTemplatePath, @NotNull LogManager logManager, @NotNull String logPrefix, boolean attachStdout) {
    Logger rootLogger = Logger.getLogger("");
    Handler[] rootHandlers = rootLogger.getHandlers();
    // addFileHandler is true when findIndex reports no root handler other than a ConsoleHandler,
    // so an existing file or custom handler suppresses the new one.
    boolean addFileHandler = CollectionUtils.findIndex(rootHandlers, handler -> !(handler instanceof ConsoleHandler)) < 0;
    Formatter formatter = new LogFormatter(logPrefix);

    if (addFileHandler) {
      // FileHandler reads % as the start of a pattern field, so the path is escaped first. Because
      // no %g is present, FileHandler appends ".N" generation suffixes when the count is greater
      // than one.
      String logFileNamesTemplate = escapePattern(logFileTemplatePath.toAbsolutePath().toString());
      // The default limit is 10,000,000 bytes per file. FileHandler rejects a negative limit, so a
      // negative value is clamped to 0, meaning no limit.
      int sizeLimit = getIntProperty("java.util.logging.FileHandler.limit", 10000000, logManager);
      if (sizeLimit < 0)
        sizeLimit = 0; // unlimited
      int fileCount = getIntProperty("java.util.logging.FileHandler.count", 1, logManager);
      // FileHandler rejects a count below 1, so 0 or a negative value becomes a single file.
      if (fileCount <= 0)
        fileCount = 1;
      // Append defaults to false, so each start overwrites the previous file.
      boolean append = getBooleanProperty("java.util.logging.FileHandler.append", false, logManager);
      
      try {
        Handler fileHandler = new FileHandler(logFileNamesTemplate, sizeLimit, fileCount, append);
        // The handler accepts ALL levels, so filtering is left to the loggers' own levels.
        fileHandler.setLevel(Level.ALL);
        fileHandler.setFormatter(formatter);
        rootLogger.addHandler(fileHandler);
      }
      catch (IOException e) {
        // A failure to open the file is logged, and setup continues without a file handler.
        Log.getLogger("logger").error("Failed to configure file logger from " + logFileNamesTemplate, e);
      }

      // The console handler is added only inside this branch. It is attached even if the
      // FileHandler could not be created.
      if (attachStdout) {
        Handler stdoutHandler = new ConsoleLogHandler();
        stdoutHandler.setLevel(Level.ALL);
        stdoutHandler.setFormatter(formatter);
        rootLogger.addHandler(stdoutHandler);
      }
    }
  }


  @NotNull
  private String escapePattern(String s) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      if (c == '%') {
        builder.append('%');
      }
      builder.append(c);
    }
    
    String pattern = builder.toString();
    return pattern;
  }

  
  /**
   * Surrounding spaces are trimmed before parsing, so " 5 " gives 5. Text that does not parse,
   * such as "five", gives the default.
   */
  private int getIntProperty(String name, int defaultValue, LogManager logManager) {
    String property = logManager.getProperty(name);
    if (property == null) {
      return defaultValue;
    }
    
    try {
      return Integer.parseInt(property.trim());
    }
    catch (Exception ignore) {
      return defaultValue;
    }
  }
  
  
  /**
   * The match ignores case but the value is not trimmed. "TRUE" and "1" give true, while " true"
   * or "yes" fall back to the default.
   */
  private boolean getBooleanProperty(String name, boolean defaultValue, LogManager logManager) {
    String property = logManager.getProperty(name);
    if (property == null) {
      return defaultValue;
    }

    String lowercased = property.toLowerCase();
    if (lowercased.equals("true") || lowercased.equals("1")) {
      return true;
    }
    
    if (lowercased.equals("false") || lowercased.equals("0")) {
      return false;
    }
    
    return defaultValue;
  }
  
}
