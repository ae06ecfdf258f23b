/*
 * Declares the integer cap on commits loaded while filtering the Log graph, 1,000 by default. It
 * applies without restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxFilteredCommitsProperty extends @QPropDescI(
  key = "log.graph.filter.maxCommits",
  def = 1_000,
  needsRestart = false,
  alternates = "log.graph.maxFilteredCommits",
  desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error."
) IntegerProperty {
}
