/*
 * Declares the configurable setting that lists extra GitLab request headers, given as
 * comma-separated name=value pairs, which GitLabRestClient adds to each request.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AdditionalHeadersProperty extends @QPropDescS(
  key = "gitlab.additionalRequestHeaders",
  needsRestart = false,
  desc = "Additional HTTP request headers to be sent when authenticating to GitLab, specified as `name=value`." +
         " Multiple headers can be given, separating them by comma (`,`)."
) StringProperty {
}
