/*
 * A string setting whose key, UTF-8 default and description come from the annotation on its
 * StringProperty supertype.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AzureWriteEncoding extends @QPropDescS(
    key = "azure.encoding.write",
    def = "UTF-8",
    desc = "Encoding to be used for writing to Azure DevOps REST API") StringProperty
{
}
