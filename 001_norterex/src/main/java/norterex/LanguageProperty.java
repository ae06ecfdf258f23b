/*
 * String setting keyed executable.language, declared by its annotation alone with no def value and
 * no restart needed.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class LanguageProperty extends @QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. " +
																	  "Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. " +
																	  "To skip the `LANG` environment variable, set to `-`") StringProperty {
}
