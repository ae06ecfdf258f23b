package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Operation name that can be cancelled through its latch; OperationEntry shows a Cancel link only
 * for this type.
 */
public final class NamedCommandSpec extends OperationName {
  private final LatchFlag task;

  public NamedCommandSpec(@NotNull String name, @NotNull LatchFlag task) {
    super(name);
    // super(name) must come first, so a null name reaches OperationName before this check throws.
    if (name == null)
      nullArgument(0);
    if (task == null)
      nullArgument(1);
    this.task = task;
    // Marks the task as requested as soon as the spec exists.
    task.setRequested(true);
  }

  public void cancel() {
    this.task.raise();
  }

  private static void nullArgument(int i) {
    Object[] os = new Object[1];
    switch (i) {
      default:
        os[0] = "0";
        break;
      case 1:
        os[0] = "1";
        break;
    }
    String s = String.format("Argument %s for @NotNull parameter must not be null", os);
    throw new IllegalArgumentException(s);
  }
}
