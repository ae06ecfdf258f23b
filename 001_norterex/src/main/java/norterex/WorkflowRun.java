/*
 * Immutable record of one workflow run. The constructor stores its nine values as given, and the
 * getters expose all of them except the numeric id, which appears only in toString. The field
 * finished is the one nullable value.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkflowRun {

  private final long id;
  /**
   * Run number kept as text, unlike the numeric id.
   */
  private final String number;
  @NotNull
  private final String workflowName;
  @NotNull
  private final CommitRef3 ref;
  @NotNull
  private final Sha1Digest commit;
  @NotNull
  private final RunStatus status;
  @Nullable
  private final Date finished;
  @NotNull
  private final String webUrl;
  private final boolean pullRequest;

  @Override
  public String toString() {
    // Fields are joined as key=value pairs separated by semicolons, with status printed before ref
    // and a null finished printed as "null". For id 5 and number "17", the text begins
    // "id=5;number=17;workflowName=".
    return "id=" + id +
        ";number=" + number +
        ";workflowName=" + workflowName +
        ";status=" + status +
        ";ref=" + ref +
        ";commit=" + commit +
        ";finished=" + finished +
        ";webUrl=" + webUrl +
        ";pullRequest=" + pullRequest;
  }

  public WorkflowRun(long id,
                     @NotNull String number,
                     @NotNull String workflowName,
                     @NotNull CommitRef3 ref,
                     @NotNull Sha1Digest commit,
                     @NotNull RunStatus status,
                     @Nullable Date finished,
                     @NotNull String webUrl,
                     boolean pullRequest) {
    this.id = id;
    this.number = number;
    this.workflowName = workflowName;
    this.ref = ref;
    this.commit = commit;
    this.status = status;
    this.finished = finished;
    this.webUrl = webUrl;
    this.pullRequest = pullRequest;
  }

  @NotNull
  public String getNumber() {
    return number;
  }

  @NotNull
  public String getWorkflowName() {
    return workflowName;
  }

  @NotNull
  public CommitRef3 getRef() {
    return ref;
  }

  @NotNull
  public Sha1Digest getCommit() {
    return commit;
  }

  @NotNull
  public RunStatus getStatus() {
    return status;
  }

  @Nullable
  public Date getFinished() {
    return finished;
  }

  @NotNull
  public String getWebUrl() {
    return webUrl;
  }

  public boolean isPullRequest() {
    return pullRequest;
  }
}
