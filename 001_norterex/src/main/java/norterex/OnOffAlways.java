package norterex;

/**
 * Three-state setting. BlameCommand passes always as the update mode.
 */
public enum OnOffAlways {
   off,
   on,
   always;
}
