/*
 * After each set, pushes the stored first int to the pane's caret offset and the stored second int
 * to its selection anchor.
 */
package norterex;

public final class NotifyingSettings extends IntPairWrapper {

  private final TextPane sink;

  public NotifyingSettings( TextDisplaySettings settings, TextPane sink ) {
    super( settings );
    this.sink = sink;
  }

  @Override
  public void setFirstInt( int first ) {
    super.setFirstInt( first );
    // Reads back through getFirstInt, so the pane gets the value the wrapper actually stored.
    sink.setCaretOffset( getFirstInt() );
  }

  @Override
  public void setSecondInt( int second ) {
    super.setSecondInt( second );
    sink.setSelectionAnchor( getSecondInt() );
  }

}
