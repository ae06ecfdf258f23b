package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts one GitHub Actions workflow run to a status check.
 */
final class ProfileEntry implements StatusCheck {

  private final WorkflowRun run;

  ProfileEntry(@NotNull WorkflowRun run) {
    this.run = run;
  }

  @NotNull
  @Override
  public String getName() {
    return run.getWorkflowName();
  }

  @NotNull
  @Override
  public String getDescription() {
    return run.getNumber();
  }

  /**
   * The branch ref the run belongs to, which the status maps are keyed by.
   */
  @NotNull
  @Override
  public CommitRef3 getBranchRef() {
    return run.getRef();
  }

  @Nullable
  @Override
  public Sha1Digest getRef() {
    return run.getCommit();
  }

  @NotNull
  @Override
  public CheckState getState() {
    return switch (run.getStatus()) {
      case success -> CheckState.success;
      case failure -> CheckState.failure;
      case pending -> CheckState.pending;
    };
  }

  @Nullable
  @Override
  public Date getDate() {
    return run.getFinished();
  }

  @NotNull
  @Override
  public String getContext() {
    return run.getWebUrl();
  }

  @Override
  public boolean equals(Object obj) {
    // Equal for the same run, so a set keeps a run only once.
    return obj != null && obj.getClass() == ProfileEntry.class && Objects.equals(run, ((ProfileEntry) obj).run);
  }

  @Override
  public int hashCode() {
    return run.hashCode();
  }
}
