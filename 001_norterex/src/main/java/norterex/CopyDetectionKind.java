/*
 * Copy-detection constants with the same names as CopyDetection but no labels, carried as the mode
 * of a LogSelection.
 */
package norterex;

enum CopyDetectionKind {
  SIMILARITY,
  IN_PLACE,
  CREATION;
}
