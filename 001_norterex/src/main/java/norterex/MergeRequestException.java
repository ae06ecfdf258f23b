/*
 * I/O exception that carries a separate detail text and an optional code beside its message; the
 * code stays null with the two-argument constructor or when none is passed.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestException extends IOException {
  private final String detail;
  private final @Nullable String extra;

  public MergeRequestException(@NotNull String message, @NotNull String detail) {
    super(message);
    this.detail = detail;
    this.extra = null;
  }

  public MergeRequestException(@NotNull String message, @NotNull String detail, @NotNull Throwable cause) {
    this(message, detail, cause, null);
  }

  public MergeRequestException(@NotNull String message, @NotNull String detail, @NotNull Throwable cause, @Nullable String extra) {
    super(message, cause);
    this.detail = detail;
    this.extra = extra;
  }

  public String getDetail() {
    return detail;
  }

  /**
   * Returns the extra value given to the four-argument constructor.
   */
  public @Nullable String getErrorCode() {
    return extra;
  }
}
