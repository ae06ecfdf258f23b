/*
 * Tells status entries for plain files apart from submodule entries.
 */
package norterex;

public enum ItemKind { file, submodule; }
