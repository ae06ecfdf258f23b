/*
 * Kind of path change a graph row reports: none, rename or copy.
 */
package norterex;

public enum PathRenameKind {
	NONE,
	RENAME,
	COPY
}
