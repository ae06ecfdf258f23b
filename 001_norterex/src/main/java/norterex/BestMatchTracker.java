/*
 * Keeps the best-scoring candidate range while a scan offers ranges one after another. The finder
 * reads bestScore, bestStart and bestEnd afterwards, and bestScore stays at -1 when no candidate
 * was accepted.
 */
package norterex;

class BestMatchTracker {
  private final double minScore;

  private final double scoreRatio;

  /**
   * maxStart and minEnd are the latest allowed start and the earliest allowed end, so every
   * accepted range spans both.
   */
  private final int maxStart;

  private final int minEnd;

  double bestScore = -1.0D;

  int bestStart;

  int bestEnd;

  /**
   * Starts at 0, so the first candidate only has to beat minScore.
   */
  private double maxScoreSoFar;

  public BestMatchTracker(final double minScore, final double scoreRatio_, final int maxStart_, final int minEnd_) {
    this.minScore = minScore;
    this.scoreRatio = scoreRatio_;
    this.maxStart = maxStart_;
    this.minEnd = minEnd_;
  }

  // A candidate must cover [maxStart, minEnd]; it becomes the best one when its score
  // exceeds the minimum and is not far below the highest score seen so far.
  public void offer(final int minEqualLength,
                    final LengthStats totalStats,
                    final LengthStats equalStats,
                    final LengthStats trailStats,
                    final int startLevel,
                    final int endLevel) {
    if (startLevel > this.maxStart || endLevel < this.minEnd)
      return;
    final double totalCount = totalStats.count;
    final double equalCount = equalStats.count;
    final double strongEquality = Math.min(1.5D, equalStats.total / 50.0D);
    final double equalTotal = equalStats.total;
    // Takes the larger of two saturating curves, one by the equal share of length and one by the
    // equal share of lines; e.g. equal total 100 of 200 gives exponent 1.5 and 1-0.5^1.5≈0.65,
    // while 10 of 20 equal lines gives exponent 0.33 and ≈0.21, so score1≈0.65.
    final double score1 = Math.max(1.0D - Math.pow(1.0D - equalTotal / totalStats.total, strongEquality), 1.0D - Math.pow(1.0D - (equalCount / totalCount), Math.min(2.0D, equalCount / 30.0D)));
    // Damps ranges whose equal runs are short: an average run of 4 against a cap of 5 scales the
    // score by 0.8.
    final double score2 = score1 * Math.min(1.0D, trailStats.average(0) / Math.min(5, minEqualLength));
    final double score3 = score2 * Math.min(1.0D, equalCount / Math.min(10, minEqualLength));
    // A later candidate replaces the current best even with a lower score, as long as it stays
    // within scoreRatio of the peak.
    if (score3 > this.minScore && score3 > this.maxScoreSoFar * this.scoreRatio) {
      this.bestScore = score3;
      this.bestStart = startLevel;
      this.bestEnd = endLevel;
      this.maxScoreSoFar = Math.max(this.maxScoreSoFar, score3);
    }
  }
}
