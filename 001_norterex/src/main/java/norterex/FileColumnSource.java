/*
 * Declares three non-null accessors: an FsPath, a DateFormatProvider and a RowDecorator.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileColumnSource {
  @NotNull
  FsPath getObjectId();

  @NotNull
  DateFormatProvider getInfo();

  @NotNull
  RowDecorator getDetails();
}
