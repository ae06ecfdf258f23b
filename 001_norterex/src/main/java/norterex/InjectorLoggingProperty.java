package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Enables logging for "injected" credential helpers/providers.
 */
class InjectorLoggingProperty
    extends @QPropDescB(key = "executable.injectorLogging", def = false, needsRestart = false, desc = "Set to `true` to enable logging for 'injected' credential helpers/providers.") BooleanProperty {

}
