/*
 * Supplies four non-null actions named as authentication, error, OK and warning icons.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HttpIconSet {

  @NotNull
  public Action getAuthIcon();

  @NotNull
  public Action getErrorIcon();

  @NotNull
  public Action getOkIcon();

  @NotNull
  public Action getWarningIcon();
}
