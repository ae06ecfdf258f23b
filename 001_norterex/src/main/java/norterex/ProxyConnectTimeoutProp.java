/*
 * Declares proxy.timeout.connect, the connect timeout in milliseconds (default 10000), read once
 * into ProxyConnector.defaultTimeouts.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class ProxyConnectTimeoutProp extends com.miratra.core.prop.@QPropDescI(
   key = "proxy.timeout.connect",
   desc = "This specifies the timeout in milliseconds for connecting to a proxy. Proxies are used e.g. by the automatic update mechanism.",
   def = 10000
) IntegerProperty {
}
