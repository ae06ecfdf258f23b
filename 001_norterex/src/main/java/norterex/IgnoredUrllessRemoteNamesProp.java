/*
 * Declares the string setting listing remote setting names, separated by commas, that RemoteConfig
 * may ignore when deciding whether to skip a remote that has no URL.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class IgnoredUrllessRemoteNamesProp extends @QPropDescS(needsRestart = false, key = "core.remote.configNamesToIgnoreForUrlLessRemotes", desc = "By default, NorteRex will display any 'remote' that is configured. You can specify certain attributes, like `tagopt`, which will not be taken into account if the remote is otherwise empty. Names have to be separated by comma (`,`).") StringProperty {
}
