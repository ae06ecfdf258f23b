/*
 * Boolean preference window.forceActive, default false; when true, BaseWindow.openWindow forces
 * every opened shell to become active.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ForceActivePref extends @QPropDescB(key = "window.forceActive", def = false, needsRestart = false,
        alternates = "forceActive.window",
        desc = "Determines whether a new window should be forced to get activated. On certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically.") BooleanProperty
{
  // empty!
}
