/*
 * Selection kinds an editor reports through getSelectionMode: none, blocks or characters.
 */
package norterex;

public enum TextSelectionMode {
   NONE,
   BLOCKS,
   CHARACTERS;
}
