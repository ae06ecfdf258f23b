/*
 * Declares the string setting for the charset used to read REST replies, with json.encoding.read
 * as alternate key.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraReadEncodingProp extends @QPropDescS(
        key = "jira.encoding.read",
        alternates = "json.encoding.read",
        desc = "Encoding to be used for reading from JIRA REST API"
) StringProperty {
}
