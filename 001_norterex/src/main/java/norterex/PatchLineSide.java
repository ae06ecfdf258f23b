/*
 * Side of a patch line: old only, new only, or shared.
 */
package norterex;

public enum PatchLineSide {

  FROM,
  TO,
  COMMON

}
