/*
 * Declares connection.retryDelay, the pause in milliseconds (default 1000) between unknown-host
 * retries in ProxyConnector.openStreamRetrying.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class RetryDelayProp extends com.miratra.core.prop.@QPropDescI(
   key = "connection.retryDelay",
   desc = "Determines the delay in milliseconds between different retries in obtaining an URL connection.",
   def = 1000,
   needsRestart = false
) IntegerProperty {
}
