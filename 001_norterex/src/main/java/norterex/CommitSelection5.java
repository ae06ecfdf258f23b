/*
 * Holds a read-only view of a chosen set of graph commits and derives from it a single selected
 * commit and a label. ofMatching keeps a list only when the branch state is resolved and every
 * commit shares that exact state; otherwise it yields the shared EMPTY selection. of wraps any
 * list. The label is the first non-null disabled reason found among the commits.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSelection5 implements CommitSelectionProvider {
  public static final CommitSelection5 EMPTY = new CommitSelection5(Collections.emptyList());
  private final List commits;
  private final String name;

  @NotNull
  public static CommitSelection5 ofMatching(@NotNull List entries, @NotNull BranchState2 state) {
    if (entries == null) {
      failNotNull(0);
    }

    if (state == null) {
      failNotNull(1);
    }

    // For example, with a resolved state S and commits [a, b] both in S, the result holds a and b;
    // if b is in another state, EMPTY is returned and a is dropped too.
    if (!BranchState2.isResolved(state, true)) {
      CommitSelection5 selection = EMPTY;
      if (selection == null) {
        failNotNull(2);
      }

      return selection;
    } else {
      List commits = new ArrayList();

      for (GraphCommit entry : (List<GraphCommit>) entries) {
        if (!Objects.equals(state, entry.getBranchState())) {
          CommitSelection5 selection = EMPTY;
          if (selection == null) {
            failNotNull(3);
          }

          return selection;
        }

        commits.add(entry);
      }

      return new CommitSelection5(commits);
    }
  }

  @NotNull
  public static CommitSelection5 of(@NotNull List commits) {
    if (commits == null) {
      failNotNull(4);
    }

    return new CommitSelection5(commits);
  }

  private CommitSelection5(@NotNull List commits) {
    if (commits == null) {
      failNotNull(5);
    }

    // The list is stored as passed, not copied, so later changes to a caller's list show through
    // this selection.
    this.commits = commits;
    String name = null;

    // The loop visits every commit but keeps only the first non-null reason; with no commits or no
    // reasons the label stays null.
    for (GraphCommit entry : (List<GraphCommit>) commits) {
      if (name == null) {
        name = entry.getDisabledReason();
      }
    }

    this.name = name;
  }

  @Override
  @Nullable
  public GraphCommit getSelectedCommit() {
    // Returns null for zero or two or more commits, so callers can use it to test for a single
    // selection.
    return this.commits.size() == 1 ? (GraphCommit) this.commits.iterator().next() : null;
  }

  @Override
  @NotNull
  public List getSelectedCommits() {
    List commits = Collections.unmodifiableList(this.commits);
    if (commits == null) {
      failNotNull(6);
    }

    return commits;
  }

  @Override
  @Nullable
  public String getLabel() {
    return this.name;
  }

  /**
   * Indexes 2, 3 and 6 report a null return with IllegalStateException; others throw
   * IllegalArgumentException, naming argument 1 for index 1 and argument 0 otherwise.
   */
  private static void failNotNull(int i) {
    RuntimeException exception;

    switch (i) {
      case 2:
      case 3:
      case 6:
        String message = String.format("@NotNull method must not return null");
        exception = new IllegalStateException(message);
        break;

      default:
        Object[] args;
        switch (i) {
          case 2:
          case 3:
          case 6:
            args = new Object[0];
            break;

          default:
            args = new Object[1];
        }

        switch (i) {
          case 1:
            args[0] = "1";
            break;

          case 2:
          case 3:
          case 6:
            break;

          default:
            args[0] = "0";
        }

        String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
        exception = new IllegalArgumentException(formatted);

    }

    throw exception;
  }
}
