package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Default operation description whose setters return this so they can be chained.
 */
public class OperationName implements OperationSource {
  private final String name;
  
  private final Set ignorePrefixes;
  
  private String successMessage;
  
  private OutputPatterns context;
  
  private boolean silent;
  
  private ShellScope callback;
  
  private boolean background;
  
  private boolean cancellable;

  public OperationName(String name, String... argv) {
    this.name = name;
    // Duplicate prefixes collapse, and no prefixes means every line is logged.
    this.ignorePrefixes = new HashSet(Arrays.asList(argv));
    // The default is the name plus " succeeded.", for example "Abort succeeded.".
    this.successMessage = name + " succeeded.";
  }

  @Override
  public boolean shouldLog(String line) {
    // A line is dropped if it starts with any ignore prefix.
    for (String prefix : (Set<String>) this.ignorePrefixes) {
      if (line.startsWith(prefix))
        return false; 
    }
    return true;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getSuccessMessage() {
    return this.successMessage;
  }

  /**
   * Passing null clears the default success message.
   */
  public OperationName setSuccessMessage(@Nullable String message) {
    this.successMessage = message;
    return this;
  }

  @Override
  @Nullable
  public OutputPatterns getOutputPatterns() {
    return this.context;
  }

  public OperationName setContext(@Nullable OutputPatterns context) {
    this.context = context;
    return this;
  }

  @Override
  public boolean isSilent() {
    return this.silent;
  }

  public OperationName setSilent(boolean silent) {
    this.silent = silent;
    return this;
  }

  @Override
  @Nullable
  public ShellScope getCallback() {
    return this.callback;
  }

  public OperationName setCallback(ShellScope callback) {
    this.callback = callback;
    return this;
  }

  @Override
  public boolean isBackground() {
    return this.background;
  }

  public OperationName setBackground(boolean background) {
    this.background = background;
    return this;
  }

  @Override
  public boolean isCancellable() {
    return this.cancellable;
  }

  public OperationName setCancellable(boolean cancellable) {
    this.cancellable = cancellable;
    return this;
  }
}
