/*
 * Declares a boolean setting through a type annotation on its BooleanProperty superclass, with the
 * key networking.https.useSystemCAs and the default false.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SystemCAsOption extends @QPropDescB(
    key = "networking.https.useSystemCAs",
    def = false,
    desc = "Set to `true` to use the certificate authorities of your operating system instead of using "
        + "the bundled ones (only effective on Windows)."
) BooleanProperty {
    SystemCAsOption(AppStartup outer) {}
}
