/*
 * Declares an experimental boolean setting, default true, that switches pull request auto-fetch
 * on.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class AutoFetchProperty extends com.miratra.core.prop.@QPropDescB(key = "standard.pullRequests.autoFetch", def=true, experimental=true, desc="Set to `true` to auto-fetch pull requests.") BooleanProperty {}
