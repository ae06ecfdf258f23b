/*
 * Declares the integer setting journal.layout.maxAuxiliaryCommits (default 50, range 1 to 1000),
 * which JournalPanel reads once into a static default for its auxiliary limit.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxAuxiliaryCommitsProp extends @QPropDescI(
  key = "journal.layout.maxAuxiliaryCommits",
  min = 1,
  max = 1000,
  def = 50,
  desc = "The maximum number of auxiliary commits shown in the Journal.\n\n*Be careful to not use unnecessarily large values because this may affect NorteRex's performance significantly.*"
) IntegerProperty {
  MaxAuxiliaryCommitsProp() {
  }
}
