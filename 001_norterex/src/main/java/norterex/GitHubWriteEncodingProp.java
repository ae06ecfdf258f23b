/*
 * Declares the property naming the charset for writing to GitHub, with UTF-8 as the default.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class GitHubWriteEncodingProp extends @QPropDescS(key = "github.encoding.write",
		def = "UTF-8",
		desc = "Encoding to be used for writing to GitHub REST API"
) StringProperty {
}
