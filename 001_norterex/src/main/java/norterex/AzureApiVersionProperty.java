/*
 * Declares the configuration property "azure.apiVersion" that AzureDevOpsApi appends to every REST
 * request URL.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AzureApiVersionProperty extends @QPropDescS(
   key = "azure.apiVersion",
   def = "6.0",
   desc = "The API version which will be sent with each REST call."
) StringProperty {
}
