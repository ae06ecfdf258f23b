/*
 * Table column that draws a command's description and name, and also its id when the
 * accelerators.showId system property is true. Its plain text form is the name alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommandColumn extends DelegatingComparator {

  private final ColorValue infoStyle;
  private final boolean showId;

  CommandColumn( ShortcutsPreferencePage creator, String text ) {
    super( text );
    this.infoStyle = new ColorValue( "info" );
    this.showId = SystemProperties.getBoolean( "accelerators.showId", false );
  }

  public String commandName( @NotNull Assignment row ) {
    return row.owner.getName();
  }

  /**
   * Example: description Saves the file and name Save give Saves the file: in the info style, and
   * then the name is passed to getLogger.
   */
  protected void render( @NotNull Assignment row, @NotNull StyledTextSink output ) {
    String description = row.owner.getDescription();
    if( description != null ) {
      output.setValue( description + ": ", infoStyle );
    }
    output.getLogger( row.owner.getName() );
    if( showId ) {
      output.setForeground( infoStyle );
      output.getLogger( " " );
      output.getLogger( row.key.getId() );
    }
  }

  @Override
  protected void fillText( @NotNull Object elem, @NotNull StyledTextSink builder ) {
    render( (Assignment)elem, builder );
  }

  @Override
  public String toText( @NotNull Object elem ) {
    return commandName( (Assignment)elem );
  }

}
