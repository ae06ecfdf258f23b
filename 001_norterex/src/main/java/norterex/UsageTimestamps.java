/*
 * Stores three usage timestamps in milliseconds as long settings under the given preferences node
 * and reads them back. recordUsage stamps Git usage with the current time and review usage with
 * the repository's comment timestamp; recordDgUsage stamps the third alone.
 */
package norterex;

public final class UsageTimestamps {
  private final LongSetting lastGitUsage;
  private final LongSetting lastReviewUsage;
  private final LongSetting lastDgUsage;

  public UsageTimestamps(PrefsNode usageNode) {
    this.lastGitUsage = new LongSetting("lastGitUsage", usageNode);
    this.lastReviewUsage = new LongSetting("lastReviewUsage", usageNode);
    this.lastDgUsage = new LongSetting("lastDgUsage", usageNode);
  }

  public void recordUsage(RepositoryInfo repository) {
    long now = System.currentTimeMillis();
    this.lastGitUsage.setValue(now);
    CommentTimestamp timestamp = repository.getCommentTimestamp();
    // Without a comment timestamp, 0 is stored, overwriting any earlier value.
    this.lastReviewUsage.setValue(timestamp != null ? timestamp.getMillis() : 0L);
  }

  public void recordDgUsage() {
    this.lastDgUsage.setValue(System.currentTimeMillis());
  }

  public long getLastGitUsage() {
    return this.lastGitUsage.getValue();
  }

  public long getLastReviewUsage() {
    return this.lastReviewUsage.getValue();
  }

  public long getLastDgUsage() {
    return this.lastDgUsage.getValue();
  }
}
