/*
 * Boolean setting, default off, that puts the loaded commit count in the tab title; one older key
 * is accepted and no restart is needed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogCommitCountInTabTitleProperty extends @QPropDescB(
	key = "log.graph.draw.commitCountInTabTitle",
	def = false,
	desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.",
	alternates = {"log.commits.showCommitCountInTabTitle"},
	needsRestart = false
) BooleanProperty {
}
