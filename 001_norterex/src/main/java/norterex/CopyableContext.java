/*
 * Combines selection, node cache and root set access with a flag telling whether the full log is
 * shown.
 */
package norterex;

interface CopyableContext extends SelectionSource, NodeCacheFactory, RootSetHolder {
  boolean isFullLog();
}
