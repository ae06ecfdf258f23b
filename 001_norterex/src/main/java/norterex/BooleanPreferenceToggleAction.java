/*
 * Keeps a selectable action's checked state in step with a BooleanPreference: running the action
 * flips the preference, and the preference's change notifications refresh the checked state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BooleanPreferenceToggleAction extends Action implements ChangeListener2 {

  @NotNull private final BooleanPreference model;
  @NotNull private final Runnable callback;

  public BooleanPreferenceToggleAction( @NotNull BooleanPreference model, @NotNull Runnable callback ) {
    this.model = model;
    this.callback = callback;
    setSelectable( true );
    setSelected( model.getValue() );
    model.addListener( this );
  }

  @Override
  protected void execute() {
    // The preference is flipped before the callback runs, so the callback sees the new value.
    model.setValue( !model.getValue() );
    callback.run();
  }

  public void updateFromModel( BooleanPreference model ) {
    setSelected( this.model.getValue() );
  }

  @Override
  public void notifyChanged( Object origin ) {
    updateFromModel( ( BooleanPreference )origin );
  }

}
