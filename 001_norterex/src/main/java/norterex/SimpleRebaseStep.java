/*
 * RebaseStep backed by a commit list, an exec list and an edit flag. The factories cover
 * single-commit steps, and ofCommits builds a fixup group. The constructor requires at least one
 * commit and copies the commit list, but keeps the exec list as given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimpleRebaseStep implements RebaseStep {

  @NotNull
  private final List/*Sha1Digest*/ commits;

  @NotNull
  private final List/*ExecLine*/ execs;

  private final boolean edit;

  public static SimpleRebaseStep ofCommit(@NotNull Sha1Digest commit) {
    return new SimpleRebaseStep(Collections.singletonList(commit), Collections.emptyList(), false);
  }

  public static SimpleRebaseStep ofCommitWithExecs(@NotNull Sha1Digest commit, @NotNull List execLines) {
    return new SimpleRebaseStep(Collections.singletonList(commit), execLines, false);
  }

  public static SimpleRebaseStep ofCommitEdit(@NotNull Sha1Digest commit, boolean edit) {
    return new SimpleRebaseStep(Collections.singletonList(commit), Collections.emptyList(), edit);
  }

  public static SimpleRebaseStep ofCommits(
    @NotNull List/*Sha1Digest*/ commits, @NotNull List/*ExecLine*/ execs) {
    return new SimpleRebaseStep(commits, execs, false);
  }

  public SimpleRebaseStep(
    @NotNull List commits, @NotNull List execs, boolean edit) {
    // At least one commit is needed, since writeTodo turns the first commit into the step's pick
    // or edit line.
    Assertions.assertTrue(commits.size() >= 1);

    this.commits = new ArrayList(commits);
    this.execs = execs;
    this.edit = edit;
  }

  @Override
  public String toString() {
    return commits + "(execs=" + execs.size() + ";edit=" + this.edit + ")";
  }

  @NotNull
  @Override
  public List getCommits() {
    return Collections.unmodifiableList(commits);
  }

  @NotNull
  @Override
  public List getExecs() {
    // Returns the list passed in, unwrapped, so callers share it with whoever built the step.
    return execs;
  }

  @Override
  public boolean isEdit() {
    return edit;
  }
}
