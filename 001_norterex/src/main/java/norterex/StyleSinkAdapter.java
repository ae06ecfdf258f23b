/*
 * Replays parsed markup callbacks into a StyledTextSink, slicing the source text with each
 * callback's start and end offsets. Styled ranges set four flags, append their slice, then reset
 * all four flags to false. Named ranges become link pairs, and spans record a bullet entry for the
 * current line.
 */
package norterex;

/*default*/ class StyleSinkAdapter implements RangeListener {
  final StyledTextSink sink;

  final String source;

  /*default*/ StyleSinkAdapter(StyledTextSink sink, String source) {
    super();
    this.sink = sink;
    this.source = source;
  }

  @Override
  public void handleRange(int start, int end) {
    // getLogger on the sink is its plain append call.
    this.sink.getLogger(this.source.substring(start, end));
  }

  @Override
  public void handleRangeFlags(int start, int end, boolean bold, boolean italic, boolean underline, boolean monospace) {
    this.sink.setBold(bold);
    this.sink.setItalic(italic);
    this.sink.setUnderline(underline);
    this.sink.setMonospace(monospace);
    this.handleRange(start, end);
    this.sink.setBold(false);
    this.sink.setItalic(false);
    this.sink.setUnderline(false);
    this.sink.setMonospace(false);
  }

  @Override
  public void handleNamedRange(int start, int end, String url) {
    this.sink.setPair(this.source.substring(start, end), url);
  }

  @Override
  public void handleSpan(int start, int end) {
    // The offsets are ignored; FALSE records a default-style bullet for the line the text
    // currently ends on.
    this.sink.setFlag(Boolean.FALSE);
  }
}
