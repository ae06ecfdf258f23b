package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input passed to the {@link LogUpdater#updateForNewLog(LogUpdateInput, Flag)} method.
 */
public class LogUpdateInput {
  private final Repository3 repository;
  private final Repository6 refs;
  /**
   * Optional; null when the caller has no extra data to pass.
   */
  private final LogUpdateExtra extra;

  /**
   * Repository and refs are required; only extra may be null.
   */
  public LogUpdateInput(@NotNull Repository3 repository, @NotNull Repository6 refs, @Nullable LogUpdateExtra extra) {
    this.repository = repository;
    this.refs = refs;
    this.extra = extra;
  }

  @NotNull
  public Repository3 getRepository() {
    return this.repository;
  }

  @NotNull
  public Repository6 getRefs() {
    return this.refs;
  }

  @Nullable
  public LogUpdateExtra getExtra() {
    return this.extra;
  }
}
