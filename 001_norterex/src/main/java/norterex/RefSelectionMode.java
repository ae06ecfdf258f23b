/*
 * Three modes for applying a ref selection. revealRef reports a found ref with SET.
 */
package norterex;

public enum RefSelectionMode {
	PRESERVE,
	EXTEND,
	SET
}
