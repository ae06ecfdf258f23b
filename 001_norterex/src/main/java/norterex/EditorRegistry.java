/*
 * Keeps editors paired with their checkers, validates them and reports the outcome through
 * onStatusChanged. Editors join through the registrar lambda, which attaches the shared
 * ShellEditorListener. That listener calls validateChanged on each change, but only while enabled
 * is set. refreshDirty must run after registration to fill the dirty set.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorRegistry {

  private final List editors;
  private final Map checkers;
  /**
   * Filled by refreshDirty with every registered value editor. checkSingleEditor removes an editor
   * once its own error is let through.
   */
  private final Set dirtyEditors;
  private final EditorListener listener;

  boolean enabled;

  protected abstract void onStatusChanged( @Nullable String message, boolean valid );

  protected EditorRegistry( @NotNull Shell shell ) {
    editors = new ArrayList();
    checkers = new HashMap();
    dirtyEditors = new HashSet();
    listener = new ShellEditorListener( this, shell );
  }

  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }

  @NotNull
  public final CheckerRegistry getRegistrar() {
    CheckerRegistry registrar = ( editor, checker ) -> {
      // An editor may be registered only once; a second registration fails this assertion.
      Assertions.assertTrue( ! editors.contains( editor ) );
      ValueEditor undoable = asUndoable( editor );
      if( undoable != null ) {
        undoable.finish();
      }
      editor.addEditorListener( listener );
      editors.add( editor );
      checkers.put( editor, checker );

    };
    return registrar;
  }

  public void checkAll() {
    try {
      // A full check with no changed editor. The status carries no message, even on failure.
      validateEditors( null );
      onStatusChanged( null, true );
    } catch( ValidationException ok ) {
      onStatusChanged( null, false );
    }
  }

  public void refreshDirty() {
    dirtyEditors.clear();
    for( Editor editor : ( List<Editor> )editors ) {
      ValueEditor undoable = asUndoable( editor );
      if( undoable != null ) {
        dirtyEditors.add( undoable );
      }
    }
  }

  public boolean validate( @Nullable String message ) {
    return tryValidate( null, message );
  }

  protected void validateEditors( @Nullable Editor editor ) throws ValidationException {
    // The changed editor is checked first and then skipped in the loop, so its error wins over the
    // others. The first failure ends the pass.
    if( editor != null ) {
      checkSingleEditor( editor, true );
    }
    for( Editor other : ( List<Editor> )editors ) {
      if( other == editor ) {
        continue;
      }
      checkSingleEditor( other, false );
    }
  }

  protected boolean isCheckable( Editor editor ) {
    return editor.isControlVisible() && editor.isEnabled();
  }

  private boolean tryValidate( @Nullable Editor editor, @Nullable String fallback ) {
    try {
      validateEditors( editor );
      onStatusChanged( null, true );
      return true;
    } catch( ValidationException e ) {
      String message = e.getMessage();
      onStatusChanged( message != null ? message : fallback, false );
      return false;
    }
  }

  final void validateChanged( @NotNull Editor editor ) {
    tryValidate( editor, null );
  }

  @Nullable
  private ValueEditor asUndoable( Editor editor ) {
    if( editor instanceof ValueEditor undoable) {
      return undoable;
    }
    return null;
  }

  private void checkSingleEditor( Editor editor, boolean focusedFirst ) throws ValidationException {
    if( ! isCheckable( editor ) ) {
      return;
    }
    try {
      EditorChecker checker = Assertions.requireNotNull( ( EditorChecker )checkers.get( editor ) );
      checker.checkEditor( editor );
    } catch( ValidationException e ) {
      ValueEditor undoable = asUndoable( editor );
      if( undoable != null && dirtyEditors.contains( undoable ) ) {
        // A dirty value editor that is not the changed one and holds a null value fails with a
        // message-less exception and stays dirty. In every other case it leaves the dirty set and
        // its own error propagates. So an empty field marks the dialog invalid without its text
        // until it is the changed editor or holds a value.
        if( ! focusedFirst && undoable.getValue() == null ) {
          throw new ValidationException();
        } else {
          dirtyEditors.remove( undoable );
        }
      }
      throw e;
    }
  }

}
