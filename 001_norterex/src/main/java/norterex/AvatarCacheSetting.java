/*
 * Holds a string property for the avatar image cache directory, used instead of the default
 * directory under the settings directory when set.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class AvatarCacheSetting extends @QPropDescS(
        key = "avatar.cache",
        desc = "Set this option if you want to use a different directory as cache for the avatar images than the default one (<settings-dir>/gravatar-cache). Note, that the Clear Cache command in the Preferences allows the user to delete all files inside this directory!"
) StringProperty {
}
