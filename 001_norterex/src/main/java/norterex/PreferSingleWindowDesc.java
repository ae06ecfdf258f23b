/*
 * Declares the boolean preference open.preferSingleWindow, default false, which MainFrameDisplayer
 * reads when a later launch passes a repository.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PreferSingleWindowDesc
		extends @QPropDescB(key = "open.preferSingleWindow", def = false, desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one.", needsRestart = false) BooleanProperty {}
