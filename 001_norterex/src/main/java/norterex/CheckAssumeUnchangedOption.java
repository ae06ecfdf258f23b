/*
 * Declares a boolean configuration property whose key, default of true and help text are all
 * carried by the QPropDescB annotation, leaving the class body empty.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CheckAssumeUnchangedOption extends @QPropDescB(
        key = "refresh.checkAssumeUnchangedFiles",
        def = true,
        desc = "By default, NorteRex will check whether 'assume-unchanged' files are really unchanged or not. To disable this check, set the option to `false`."
) BooleanProperty {

}
