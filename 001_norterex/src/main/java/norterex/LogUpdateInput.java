/*
 * Immutable bundle of a repository, its refs and optional extra data that is handed to
 * LogUpdater.updateForNewLog; the fields are set once in the constructor and the getters return
 * them unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input passed to the {@link LogUpdater#updateForNewLog(LogUpdateInput, Flag)} method.
 */
public class LogUpdateInput {
  private final RepositoryInfo repository;
  private final Repository6 refs;
  /**
   * Null when there is no extra data; the LogUpdateExtra marker type declares no methods.
   */
  private final LogUpdateExtra extra;

  public LogUpdateInput(@NotNull RepositoryInfo repository, @NotNull Repository6 refs, @Nullable LogUpdateExtra extra) {
    this.repository = repository;
    this.refs = refs;
    this.extra = extra;
  }

  @NotNull
  public RepositoryInfo getRepository() {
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
