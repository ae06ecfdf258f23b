/*
 * A string setting whose key, UTF-8 default and description come from the annotation on its
 * StringProperty supertype.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AzureReadEncoding extends @QPropDescS(
    key = "azure.encoding.read",
    def = "UTF-8",
    desc = "Encoding to be used for reading from Azure DevOps REST API") StringProperty
{
}
