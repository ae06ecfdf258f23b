/*
 * Declares the string setting for the charset used to write request bodies, with
 * json.encoding.write as alternate key.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraWriteEncodingProp extends @QPropDescS(
        key = "jira.encoding.write",
        alternates = "json.encoding.write",
        desc = "Encoding to be used for writing to JIRA REST API"
) StringProperty {
}
