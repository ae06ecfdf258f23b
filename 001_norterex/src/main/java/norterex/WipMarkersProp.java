/*
 * String setting under the key jira.workInProgressMarkers, changeable without a restart.
 * IssueResolver reads it through markersProp, splits it on semicolons and skips issue extraction
 * for any commit message containing one of the markers.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class WipMarkersProp extends @QPropDescS(key="jira.workInProgressMarkers", needsRestart=false, desc="By default, NorteRex suggests all resolvables issues for resolution which could be extracted from the commit message, regardless of the exact commit message text. When working on large issues and pushing several commits for a single issue, this may be annoying. In this case you may tell NorteRex to scan the commit message for specific /work-in-progress/ markers, like `WIP`. If such markers are found, no issue IDs will be extracted from the commit message. Use comma \\(`,`\\) to separate markers. Upper\\/lower case matters.\n\nExample:\n\n`WIP, work-in-progress, \\(todo\\)`") StringProperty {
}
