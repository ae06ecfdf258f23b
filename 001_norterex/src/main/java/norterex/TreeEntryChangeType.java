/*
 * Kinds of change to a tree entry: a change, an addition or a deletion.
 */
package norterex;

enum TreeEntryChangeType { CHANGE, ADDITION, DELETION }
