/*
 * String property bitbucketServer.encoding.auth, declared with no default, giving the REST API
 * authentication encoding.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AuthEncodingProp extends @QPropDescS(key = "bitbucketServer.encoding.auth",
        desc = "Encoding to be used for authenticating to Bitbucket Server REST API") StringProperty {
}
