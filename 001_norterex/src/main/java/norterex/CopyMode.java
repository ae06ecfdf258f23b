/*
 * Names the three ways a copy can be made; nothing in this enum picks one.
 */
package norterex;

public enum CopyMode {
  similarity,
  inPlace,
  creation
}
