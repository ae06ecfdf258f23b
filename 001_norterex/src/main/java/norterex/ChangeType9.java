package norterex;

/**
 * The three kinds of change that can apply to an entry.
 */
enum ChangeType9 { CHANGE, ADDITION, DELETION }
