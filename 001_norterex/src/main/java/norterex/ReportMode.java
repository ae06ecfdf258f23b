/*
 * Report modes; the info text adds its opening sentence only for full.
 */
package norterex;

public enum ReportMode
{
  setup,
  bugReportsOnly,
  usageStatsOnly,
  full
}
