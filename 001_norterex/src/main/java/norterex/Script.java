package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A script instance for a specified path.
 */
public interface Script extends ProcessMonitor {
  
  /**
   * The system property takes a value from 5 to 100, default 50.
   */
  int maxCount = SystemProperties.getIntProperty("norterex.script.maxCount",5,100,50);

  /** @param inputs must not be null */
  void setInputs(@NotNull Map<String, String> inputs);

  /**
   * Must not be null.
   */
  void setOutputs(@NotNull Map<String, List<String>> outputs);


  @NotNull
  Flag process(@NotNull Flag processFlags);

  /**
   * Called with the outcome; may throw GitException.
   */
  void finish(@NotNull ScriptResult errorCode) throws GitException;

  boolean isFinished();
  
}
