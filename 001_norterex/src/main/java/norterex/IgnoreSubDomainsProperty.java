/*
 * Boolean setting, on by default and applied without restart, that makes host comparison keep only
 * the last two host labels.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IgnoreSubDomainsProperty extends @QPropDescB(
    key = "hostingProvider.ignoreSubDomainsForConfigurationDetection",
    def = true,
    needsRestart = false,
    desc = "When detecting a Hosting Provider configuration for a given repository, ignore subdomains. For example, this will match `https://gitlab.site.com` with `git@site.com`"
) BooleanProperty {
}
