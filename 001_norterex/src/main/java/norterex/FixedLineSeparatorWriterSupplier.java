/*
 * Returns the same LineSeparator given at construction on every call, and that value may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class FixedLineSeparatorWriterSupplier implements LineSeparatorSupplier {
  private final LineSeparator writer;

  public FixedLineSeparatorWriterSupplier(@Nullable LineSeparator writer) {
    this.writer = writer;
  }

  @Override
  public LineSeparator supplyLineSeparatorWriter() {
    return writer;
  }
}
