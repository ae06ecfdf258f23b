/*
 * Immutable summary of several checks for one ref or pull request tip: a headline name, state,
 * commit, description, date and context taken from one representative check, plus the full check
 * list and per-state sublists. The constructor copies every list with List.copyOf, so later
 * changes to the caller's lists do not show through. The getters return these copies directly.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CombinedStatus {
  private final @NotNull String name;
  private final @NotNull CheckState state;
  private final @Nullable Sha1Digest ref;
  private final @NotNull String description;
  private final @Nullable Date date;
  private final @NotNull String context;
  // These are sorted alphabetically
  private final @NotNull List allChecks;
  /**
   * Null rather than empty when no check had this state; StatusCollector.combine builds the lists
   * lazily for this reason and tests for null to pick the summary.
   */
  private final @Nullable List failures;
  /**
   * There is no pending sublist, so pending checks appear only in allChecks.
   */
  private final @Nullable List others;
  private final @Nullable List successes;

  public CombinedStatus(@NotNull String name,
                        @NotNull CheckState state,
                        @Nullable Sha1Digest ref,
                        @NotNull String description,
                        @Nullable Date date,
                        @NotNull String context,
                        @NotNull List allChecks,
                        @Nullable List failures,
                        @Nullable List others,
                        @Nullable List successes) {

    this.name = name;
    this.state = state;
    this.ref = ref;
    this.description = description;
    this.date = date;
    this.context = context;
    // List.copyOf gives an unmodifiable list and throws on null elements, so every check passed in
    // must be non-null.
    this.allChecks = List.copyOf(allChecks);
    this.failures = failures != null ? List.copyOf(failures) : null;
    this.others = others != null ? List.copyOf(others) : null;
    this.successes = successes != null ? List.copyOf(successes) : null;
  }

  public @NotNull String getName() {
    return name;
  }

  public @NotNull CheckState getState() {
    return state;
  }

  public @NotNull String getDescription() {
    return description;
  }

  public @Nullable Date getDate() {
    return date;
  }

  public @NotNull String getContext() {
    return context;
  }

  public @NotNull List getAllChecks() {
    return allChecks;
  }

  public @Nullable List getFailures() {
    return failures;
  }

  public @Nullable List getOthers() {
    return others;
  }

  public @Nullable List getSuccesses() {
    return successes;
  }

  // The commit the checks were reported for; compared with the current ref to detect outdated results.
  @Nullable Sha1Digest getRef() {
    return this.ref;
  }
}
