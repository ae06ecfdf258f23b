/*
 * Declares the property naming the charset for GitHub authentication, with UTF-8 as the default.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class GitHubAuthEncodingProp extends @QPropDescS(key = "github.encoding.auth",
		def = "UTF-8",
		desc = "Encoding to be used for authenticating to GitHub REST API"
) StringProperty {
}
