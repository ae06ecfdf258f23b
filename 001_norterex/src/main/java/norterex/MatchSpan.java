/*
 * Holds a piece of text together with its start and end offsets.
 */
package norterex;

class MatchSpan {

  final int start;
  final int end;
  final String text;

  public MatchSpan(String text, int start, int end) {
    this.text = text;
    this.start = start;
    this.end = end;
  }
}
