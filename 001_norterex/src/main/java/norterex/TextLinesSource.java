/*
 * Anything that can provide its content as a TextLines value.
 */
package norterex;

public interface TextLinesSource {
  TextLines getLines();
}
