package norterex;

/**
 * When a tree shows the tooltip of the row under the pointer.
 */
enum TooltipSettings {
  /**
   * For every row.
   */
  ALWAYS,
  /**
   * For no row.
   */
  NEVER
}
