/*
 * Boolean setting, off by default and applied without restart, that decides whether window titles
 * append the repository path.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RepositoryPathTitleProp extends @QPropDescB(key = "window.title.showRepositoryPath", def = false, needsRestart = false,
	desc = "This option configures whether for the main window title the repository path should be shown in addition to the repository name.") BooleanProperty {
}
