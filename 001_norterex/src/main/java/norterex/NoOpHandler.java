/*
 * Acts as both a script factory and the script it produces: create returns the instance it is
 * called on whatever the file, and each callback does nothing beyond checking its non-null
 * arguments. process hands back the flag it was given unchanged, and isFinished always reports
 * false. The INSTANCE field gives callers one ready-made object for both roles.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NoOpHandler implements Script, ScriptFactory {

  public static final NoOpHandler INSTANCE = new NoOpHandler();

  @Override
  public Script create(@NotNull Path scriptFile, RemoteLocation remote, boolean verbose) {
    if (scriptFile == null) {
      throwNullViolation(0);
    }
    return this;
  }

  @Override
  public void setInputs(@NotNull Map inputs) {
    if (inputs == null) {
      throwNullViolation(1);
    }
  }

  @Override
  public void setOutputs(@NotNull Map outputs) {
    if (outputs == null) {
      throwNullViolation(2);
    }
  }

  @Override
  @NotNull
  public Flag process(@NotNull Flag message) {
    if (message == null) {
      throwNullViolation(3);
    }
    if (message == null) {
      throwNullViolation(4);
    }
    return message;
  }

  @Override
  public boolean isFinished() {
    // Always false, so a caller that polls this method never sees the script finish on its own.
    return false;
  }

  @Override
  public void finish(@NotNull ScriptResult result) {
    if (result == null) {
      throwNullViolation(5);
    }
  }

  @Override
  public void onStart(@NotNull List arguments, Path directory, @NotNull ProcessKiller killer) {
    if (arguments == null) {
      throwNullViolation(6);
    }
    if (killer == null) {
      throwNullViolation(7);
    }
  }

  @Override
  public void onProgress() {
  }

  /**
   * Index 4 is the return-value check and raises IllegalStateException; all other indices are
   * parameter checks and raise IllegalArgumentException with one formatted argument.
   */
  private static void throwNullViolation(int index) {
    String template;
    switch (index) {
      case 4:
        template = "@NotNull method must not return null";
        break;
      default:
        template = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (index) {
      case 4:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (index) {
      case 4:
        break;
      case 7:
        args[0] = "2";
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(template, args);
    RuntimeException exception;
    switch (index) {
      case 4:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }
}
