/*
 * String property bitbucketServer.encoding.write, defaulting to UTF-8, for writing to the
 * Bitbucket Server REST API.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class WriteEncodingProp extends @QPropDescS(key = "bitbucketServer.encoding.write",
        def = "UTF-8",
        desc = "Encoding to be used for writing to Bitbucket Server REST API") StringProperty {
}
