/*
 * Names four license milestones, each with a fixed day count that getDays returns.
 */
package norterex;

public enum LicenseEvent
{
  nonCommercialWarning(6),
  nonCommercialLimit(9),
  evaluationStart(12),
  evaluationEnd(14);

  private final int days;

  LicenseEvent(int days)
  {
    this.days = days;
  }

  public int getDays()
  {
    return days;
  }
}
