/*
 * Forwards each range of a MarkupTextBuilder's text to a ValueSink as a substring, choosing the
 * sink method by the range's formatting.
 */
package norterex;

class TextRangeForwarder implements RangeListener
{
  private final String text;
  private final ValueSink target;

  public TextRangeForwarder( MarkupTextBuilder builder, ValueSink target )
  {
    this.target = target;
    this.text = builder.getText();
  }

  @Override
  public void handleNamedRange( int start, int end, String style )
  {
  }

  @Override
  public void handleRange( int start, int end )
  {
    this.target.getLogger( this.text.substring( start, end ) );
  }

  /**
   * Bold wins over strikeout: a bold range goes to setPath, a non-bold struck-out range to
   * setLabel, and anything else to getLogger; italic and underline are ignored.
   */
  @Override
  public void handleRangeFlags( int start, int end, boolean bold, boolean italic, boolean underline, boolean strikeout )
  {
    String v = this.text.substring( start, end );
    if( bold ) {
      this.target.setPath( v );
    } else {
      if( strikeout ) {
        this.target.setLabel( v );
      } else {
        this.target.getLogger( v );
      }
    }
  }

  @Override
  public void handleSpan( int start, int end )
  {
  }
}
