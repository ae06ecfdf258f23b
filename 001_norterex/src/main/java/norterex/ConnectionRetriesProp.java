/*
 * Declares the integer setting connection.maxRetries, default 30, which caps unknown-host retries
 * in ProxyConnector.openStreamRetrying.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class ConnectionRetriesProp extends com.miratra.core.prop.@QPropDescI(
   key = "connection.maxRetries",
   desc = "Determines how often a URL connection is tried to open if the host was not found. Especially after the sleep mode it looks like it takes a few moments to get the network ready.",
   def = 30,
   needsRestart = false
) IntegerProperty {
}
