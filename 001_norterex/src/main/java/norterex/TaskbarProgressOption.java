/*
 * Boolean option progress.showInTaskbar, default true, which TaskbarProgressBar reads to decide on
 * task bar mirroring.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class TaskbarProgressOption extends @QPropDescB(key = "progress.showInTaskbar", def = true, desc = "This option configures whether the status bar's progress also is replicated in the task bar.") BooleanProperty
{
}
