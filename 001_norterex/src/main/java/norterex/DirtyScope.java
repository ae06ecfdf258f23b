/*
 * Enumerates three scope levels: NONE, DIRTY and ALL.
 */
package norterex;

public enum DirtyScope {

   NONE,

   DIRTY,

   ALL

}
