/*
 * Declares the integer setting journal.layout.maxBehindCommits (default 20, range 1 to 1000),
 * which JournalPanel reads once into a static default for its behind limit.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxBehindCommitsProp extends @QPropDescI(
  key = "journal.layout.maxBehindCommits",
  min = 1,
  max = 1000,
  def = 20,
  desc = "The maximum number of behind commits shown in the Journal.\n\n*Be careful to not use unnecessarily large values because this may affect NorteRex's performance significantly.*"
) IntegerProperty {
  MaxBehindCommitsProp() {
  }
}
