/*
 * Keeps bindings from action events to key strokes. They are loaded from a preferences group at
 * construction, and the whole group is rewritten after every change.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShortcutMap {

  private final PrefsGroup store;
  private final Map bindings;

  public ShortcutMap( @NotNull String name, @NotNull PrefsNode parent ) {
    this( parent.getOrAddGroup( name ) );
  }

  private ShortcutMap( @NotNull PrefsGroup store ) {
    bindings = new HashMap<>();
    this.store = store;
    // Records without an action string are skipped; a later record for the same action overwrites
    // an earlier one.
    store.forEach( (Consumer<PrefsNode>)record -> {
      String action = record.getString( "action", null );
      if( action == null ) {
        return;
      }
      ControlLayout stroke = ControlLayout.read( "keyStroke", record );
      bindings.put( ActionEvent.of( action ), stroke );
    } );
  }

  @Nullable
  public ControlLayout getAccelerator( ActionEvent action, @Nullable ControlLayout defaultAccelerator ) {
    // HashMap returns the default only for absent actions, so an action bound to null yields null.
    return (ControlLayout)bindings.getOrDefault( action, defaultAccelerator );
  }

  public void replaceAll( @NotNull Map updates ) {
    // Clearing first drops actions missing from updates, before the single commit in addAll.
    bindings.clear();
    addAll( updates );
  }

  public void addAll( @NotNull Map updates ) {
    bindings.putAll( updates );
    commit();
  }

  private void commit() {
    // The group is emptied and refilled with one entry per binding, ordered by action id so the
    // written order does not depend on hash order.
    store.write( () -> {
      store.clear();
      List actions = new ArrayList<>( bindings.keySet() );
      actions.sort( Comparators.of( (Function<ActionEvent, String>)action -> action.getId() ) );
      for( ActionEvent action : (List<ActionEvent>)actions ) {
        ControlLayout stroke = (ControlLayout)bindings.get( action );
        PrefsNode node = store.newEntry();
        node.putString( "action", action.getId() );
        ControlLayout.write( "keyStroke", stroke, node );
      }
      return null;
    } );
  }

}
