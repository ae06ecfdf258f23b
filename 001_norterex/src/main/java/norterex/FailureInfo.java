/*
 * Immutable record of a failed match: a MatchFailure reason, a detail string and a source path.
 * LogSelection.ofFileChange pairs one with a commit.
 */
package norterex;

public class FailureInfo {
  private final MatchFailure reason;
  private final String detail;
  private final FsPath source;

  public FailureInfo(MatchFailure reason, String detail, FsPath source) {
    this.reason = reason;
    this.detail = detail;
    this.source = source;
  }

  public MatchFailure getReason() {
    return this.reason;
  }

  public String getDetail() {
    return this.detail;
  }

  public FsPath getSource() {
    return this.source;
  }
}
