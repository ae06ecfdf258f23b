/*
 * Stores one ShortcutEntry per registered action event. register creates the entry and returns a
 * builder that fills it, decorate copies it onto an Action, and nameOf, filter and the getters
 * read it back. An event may be registered only once, and every lookup except filter expects the
 * event to be registered already.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShortcutRegistry implements ActionRegistrar,
                                               ActionDecorator,
                                               ShortcutActionNamer
{

  private final Map entries;
  private final Map keyIndex;
  private final Map pairIndex;

  public ShortcutRegistry() {
    this.entries = new HashMap<>();
    this.keyIndex = new HashMap<>();
    this.pairIndex = new HashMap<>( 2 );
  }

  @NotNull
  @Override
  public String nameOf( @NotNull ActionEvent action ) {
    ShortcutEntry entry = (ShortcutEntry)entries.get( action );
    // The returned name is the id that was given to register.
    Assertions.assertTrue( entries.containsKey( action ) );
    String info = entry.id;
    Assertions.requireNotNullWithPrefix( info, "name expected for " + action );
    return info;
  }

  @NotNull
  @Override
  public Action decorate( @NotNull Action action, @NotNull ActionEvent event ) {
    // An unknown event here is reported as a BugException that names its id.
    ShortcutEntry entry = (ShortcutEntry)entries.get( event );
    if( entry == null ) {
      throw new BugException( "undefined action " + event.getId() );
    }
    entry.copyTo( action );
    action.setActionId( event );
    return action;
  }

  @NotNull
  @Override
  public ActionBuilder register( @NotNull ActionEvent action, @NotNull String id ) {
    // Registering the same event twice fails this assertion.
    Assertions.assertTrue( !entries.containsKey( action ) );
    ShortcutEntry entry = new ShortcutEntry( id );
    entries.put( action, entry );
    // Details set through the builder land in this entry, so later decorate calls see them.
    return new ShortcutActionBuilder( this, entry, action );
  }

  @NotNull
  public Set filter( boolean requireIcon, boolean requireTooltip ) {
    // At least one of the two requirements must be true.
    Assertions.assertTrue( requireIcon || requireTooltip );
    Set result = new HashSet<>();
    for( ActionEvent item : (Set<ActionEvent>)entries.keySet() ) {
      ShortcutEntry entry = (ShortcutEntry)entries.get( item );
      // Example: (true, false) keeps events that have an icon, while (true, true) keeps only those
      // with both an icon and a tooltip.
      if(   ( !requireIcon || entry.icon != null )
         && ( !requireTooltip || entry.tooltip != null )
      ) {
        result.add( item );
      }
    }
    return result;
  }

  @Nullable
  public Image getIcon( @NotNull ActionEvent action ) {
    return ((ShortcutEntry)entries.get( action )).icon;
  }

  @Nullable
  public String getTooltip( @NotNull ActionEvent action ) {
    return ((ShortcutEntry)entries.get( action )).tooltip;
  }

  @Nullable
  public String getText( @NotNull ActionEvent action ) {
    return ((ShortcutEntry)entries.get( action )).text;
  }

}
