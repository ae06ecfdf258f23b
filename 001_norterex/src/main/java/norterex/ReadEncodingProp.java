/*
 * String property bitbucketServer.encoding.read, defaulting to UTF-8, for reading from the
 * Bitbucket Server REST API.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class ReadEncodingProp extends @QPropDescS(key = "bitbucketServer.encoding.read",
        def = "UTF-8",
        desc = "Encoding to be used for reading from Bitbucket Server REST API") StringProperty {
}
