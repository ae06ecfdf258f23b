/*
 * Pairs a required path with an optional directory entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreePathEntry {
  private final FsPath ref;
  private final DirEntry node;

  public TreePathEntry(@NotNull final FsPath ref, @Nullable final DirEntry node) {
    if (ref == null) {
      throwNullValue(0);
    }

    this.ref = ref;
    this.node = node;
  }

  @NotNull
  public FsPath getRef() {
    final FsPath ref = this.ref;
    if (ref == null) {
      throwNullValue(1);
    }

    return ref;
  }

  /**
   * Null when the constructor was given no entry.
   */
  @Nullable
  public DirEntry getNode() {
    return this.node;
  }

  /**
   * Code 1 guards the getter's return value and throws IllegalStateException. Any other code
   * reports argument 0 through IllegalArgumentException.
   */
  private static void throwNullValue(final int parameterNumber) {
    Object[] arguments;
    String message;
    RuntimeException exception;
    switch (parameterNumber) {
      case 1:
        arguments = new Object[0];
        message = String.format("@NotNull method must not return null", arguments);
        exception = new IllegalStateException(message);
        break;
      default:
        arguments = new Object[]{"0"};
        message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
