package norterex;

/**
 * The state that {@link NodeStateCache} keeps for one tree node; a new node starts with a fresh
 * instance.
 */
class TreeNodeInfo {
}
