/*
 * Declares proxy.timeout.read, the read timeout in milliseconds (default 60000), read once into
 * ProxyConnector.defaultTimeouts.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class ProxyReadTimeoutProp extends com.miratra.core.prop.@QPropDescI(
   key = "proxy.timeout.read",
   desc = "This specifies the timeout in milliseconds for reading from a proxy. Proxies are used e.g. by the automatic update mechanism.",
   def = 60000
) IntegerProperty {
}
