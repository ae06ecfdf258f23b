/*
 * NodeSymbol treats bold and bigBold as thick, and big and bigBold as enlarged.
 */
package norterex;

public enum FontStyle {
  normal,
  big,
  bold,
  bigBold;

}
