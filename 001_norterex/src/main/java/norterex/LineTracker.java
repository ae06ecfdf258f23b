/*
 * Converts rising character indices into a line number and column, counting "\r\n", a lone '\r'
 * and '\n' each as one break. State carries over between advanceTo calls, so it never moves
 * backwards.
 */
package norterex;

public class LineTracker {
  private final String text;
  private int lastIndex;
  private boolean afterCr;
  private boolean afterLf;
  public int lineNumber;
  int columnNumber;
  int lineStart;
  boolean atEnd;
  boolean atLineStart;

  public LineTracker(String text) {
    this.lastIndex = -1;
    this.columnNumber = -1;
    this.lineStart = -1;
    this.text = text;
  }

  // tracks line number and column of the given index, advancing through newlines
  // by going through index by increment
  public void advanceTo(int index) {
    for (int i = lastIndex + 1; i <= index; i++) {
      atLineStart = (afterLf || (afterCr && (i >= text.length() || text.charAt(i) != '\n')));
      if (atLineStart) {
        // lineStart keeps the length of the line just ended, including its break.
        lineStart = columnNumber + 1;
        lineNumber++;
        columnNumber = 0;
      }
      else {
        columnNumber++;
      }
      if (i >= text.length()) {
        atEnd = true;
        break;
      }
      afterCr = (text.charAt(i) == '\r');
      afterLf = (text.charAt(i) == '\n');
    }
    lastIndex = Math.max(lastIndex, index);
  }
}
