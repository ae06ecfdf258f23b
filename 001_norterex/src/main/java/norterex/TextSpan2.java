package norterex;

/**
 * Text with a start and end offset, stored without checks.
 */
class TextSpan2 {

  final int start;
  final int end;
  final String text;

  public TextSpan2(String text, int start, int end) {
    this.text = text;
    this.start = start;
    this.end = end;
  }
}
