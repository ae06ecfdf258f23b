/*
 * Declares the string setting for the charset used to encode credentials, with json.encoding.auth
 * as alternate key.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraAuthEncodingProp extends @QPropDescS(
        key = "jira.encoding.auth",
        alternates = "json.encoding.auth",
        desc = "Encoding to be used for authenticating to JIRA REST API"
) StringProperty {
}
