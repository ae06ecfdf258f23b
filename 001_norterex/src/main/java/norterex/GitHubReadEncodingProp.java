/*
 * Declares the property naming the charset for reading GitHub responses, with UTF-8 as the
 * default.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class GitHubReadEncodingProp extends @QPropDescS(key = "github.encoding.read",
		def = "UTF-8",
		desc = "Encoding to be used for reading from GitHub REST API"
) StringProperty {
}
