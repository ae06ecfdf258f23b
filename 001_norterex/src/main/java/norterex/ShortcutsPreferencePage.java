/*
 * Builds and drives a panel for editing keyboard shortcuts. Each command becomes an Assignment row
 * that starts from the store's stroke, and the rows are shown in a filtered table with command,
 * current shortcut and default columns. Selecting exactly one row loads its stroke into the
 * shortcut field, the Assign, Clear and Reset buttons act on the selection, and a label warns when
 * the entered stroke is already held by another row. Nothing goes to the store until save.
 * createControl must run before the selection and assignment methods, because they use the table,
 * field and label it creates.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShortcutsPreferencePage {

  /**
   * Holds one Assignment per command; the same list is given to the table filter and read again by
   * save.
   */
  private final List entries;
  private final AssignmentStore store;
  /**
   * Default shortcuts by action; ChangeColumn reads this to show a row's default.
   */
  final Lookup accelerators;
  private final ShellScope dialogParent;
  /**
   * The table, shortcut field and conflict label are created by createControl;
   * ClearShortcutFieldAction reaches shortcutField directly.
   */
  ControlState table;
  InputPanel shortcutField;
  private Label conflictLabel;

  public ShortcutsPreferencePage( @NotNull Map entries,
                                  @NotNull Lookup accelerators,
                                  @NotNull AssignmentStore store,
                                  @NotNull ShellScope dialogParent
  ) {
    this.accelerators = accelerators;
    this.store = store;
    this.dialogParent = dialogParent;
    this.entries = new ArrayList<>();
    for( Map.Entry entry : (Set<Map.Entry>)entries.entrySet() ) {
      ActionEvent key = (ActionEvent)entry.getKey();
      // Each row starts from the stroke the store finds for its action.
      this.entries.add( new Assignment( key, (Describable)entry.getValue(), store.find( key ) ) );
    }
    // sort mappings for a stable order
    if( entries instanceof HashMap ) {
      // HashMap iteration has no fixed order, so those rows are sorted by command name; other maps
      // keep their own order.
      this.entries.sort( Comparators.of( (Function<Assignment, String>)assignment -> assignment.owner.getName() ) );
    }
  }

  public Composite createControl( Composite parent ) {
    Composite panel = WidgetFactory.createPanel( parent );
    SearchField searchField = SearchField.create();
    Control searchControl = searchField.createControl( "Filter", panel );
    table = new ControlState( true, panel );
    table.setHeaderVisible( true );
    table.setLinesVisible( false );
    table.addColumn( new CommandColumn( this, "Command" ) );
    table.addColumn( new ShortcutColumn( this, "Shortcut" ) );
    table.addColumn( new ChangeColumn( this, "Default" ) );
    table.setVisibleSize( 12, 400 );
    ShortcutTableFilter tableBridge = new ShortcutTableFilter( this, searchField, table, null );
    tableBridge.setItems2( entries );
    shortcutField = new InputPanel( "Shortcut", panel );
    // Each selection change reloads the shortcut field from the selected rows.
    table.addSelectionListener( this::refreshShortcutField );
    table.addAction( new ClearShortcutFieldAction( this ) );
    // Buttons
    AssignmentHolder auxiliary = new AssignmentHolder( table, shortcutField );
    Action action1 = createAssignAction( auxiliary );
    Action action2 = createClearAction( auxiliary );
    Action action3 = createResetAction( auxiliary );
    Button button1 = ButtonFactory.create( action1, panel );
    Button button2 = ButtonFactory.create( action2, panel );
    Button button3 = ButtonFactory.create( action3, panel );
    // Assign mnemonics
    MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
    // Only Clear and Reset take part in mnemonic assignment; Assign is left out.
    mnemonicAssigner.addButton( button2 );
    mnemonicAssigner.addButton( button3 );
    mnemonicAssigner.assign();
    conflictLabel = WidgetFactory.createLabel( panel );
    conflictLabel.setFont( DisplayManager.getDispatcher().getDefaultFont() );
    conflictLabel.setText( "" );
    auxiliary.addListener( () -> updateConflictLabel( auxiliary ) );
    // Run once now so the field matches the initial selection before any selection event arrives.
    refreshShortcutField();
    // row definitions & layout
    LayoutBuilder builder = LayoutBuilder.create( panel );
    builder.add( searchControl );
    builder.nextRow();
    builder.addCentered( table.getControl() );
    builder.nextRow();
    builder.add(
      LayoutBuilder.centeredRow( panel )
        .addFilled( shortcutField )
        .endRow()
        .add( button1 )
        .endRow()
        .add( button2 )
        .endRow()
        .add( button3 )
    );
    builder.nextRow();
    builder.add( conflictLabel );
    return panel;
  }

  /**
   * Gathers every row, including any the filter hides, into one map for store.load; rows without a
   * stroke go in with a null value.
   */
  public void save() {
    Map bindings = new HashMap<>();
    for( Assignment assignment : (List<Assignment>)entries ) {
      bindings.put( assignment.getKey(), assignment.getValue() );
    }
    store.load( bindings );
  }

  private String getTitle() {
    return "Keyboard Shortcuts";
  }

  ////////////////////////
  // Selection handling

  private void updateConflictLabel( AssignmentHolder holder ) {
    // An empty field clears the label; otherwise the selected rows are checked against all rows.
    ControlLayout newShortcut = shortcutField.getCurrentValue();
    if( newShortcut == null ) {
      conflictLabel.setText( "" );
    } else {
      List conflicts = findConflicts( holder.getSelectedItems(), newShortcut );
      conflictLabel.setText( StringUtils.nullToEmpty( conflicts.isEmpty() ? null : conflictMessage( conflicts ) ) );
    }
  }

  /**
   * Callers pass a non-empty list, and only the first conflict is named. For example, two
   * conflicts starting with Copy give This shortcut is already used for Copy and other commands.
   */
  @NotNull
  private String conflictMessage( List conflicts ) {
    StringBuilder message = new StringBuilder();
    message.append( "This shortcut is already used for " );
    message.append( ((Assignment)conflicts.getFirst()).owner.getName() );
    if( conflicts.size() > 1 ) {
      message.append( " and other commands" );
    }
    message.append( "." );
    return message.toString();
  }

  /**
   * Each item adds the first other row already holding newValue, if there is one.
   */
  private List findConflicts( Set items, ControlLayout newValue ) {
    List result = new ArrayList();
    for( Assignment item : (Set<Assignment>)items ) {
      Assignment conflict = findConflict( newValue, item, entries );
      if( conflict != null ) {
        result.add( conflict );
      }
    }
    return result;
  }

  private void refreshShortcutField() {
    List selection = table.getSelectedRows();
    // Editing is enabled only when exactly one row is selected; with none or several, the field is
    // cleared and disabled.
    if( selection.size() == 1 ) {
      shortcutField.setCurrentValue( commonShortcut( selection ) );
      shortcutField.setEnabled( true );
    } else {
      shortcutField.setCurrentValue( (ControlLayout)null );
      shortcutField.setEnabled( false );
    }
  }

  private Action createAssignAction( AssignmentHolder registry ) {
    SelectionFilter action = new AssignAction( this, registry );
    action.setText( "Assign" );
    action.refreshState();
    return action;
  }

  private Action createClearAction( AssignmentHolder context ) {
    SelectionFilter action = new ClearAssignments( this, context );
    action.setText( "Clear" );
    action.refreshState();
    return action;
  }

  private Action createResetAction( AssignmentHolder registry ) {
    SelectionFilter action = new RestoreAssignments( this, registry );
    action.setText( "Reset" );
    action.refreshState();
    return action;
  }

  /**
   * The field must hold a stroke. Without conflicts it is applied at once; otherwise a
   * confirmation dialog opens, and ConflictResolution is given the conflicts, the still empty
   * change set, the stroke and the target rows.
   */
  void assignShortcut( @NotNull Set items ) {
    ControlLayout keyStroke = Assertions.requireNotNull( shortcutField.getCurrentValue() );
    Set changed = new HashSet();
    List conflicts = findConflicts( items, keyStroke );
    if( conflicts.isEmpty() ) {
      applyAssignment( keyStroke, items, changed );
    } else {
      String details = conflictMessage( conflicts );
      new AffirmationDialog( "qEditAcceleratorsConflicting",
                             getTitle(),
                             "Other commands have this shortcut assigned. Should their shortcut be cleared?",
                             details,
                             "Clear Others",
                             "Keep Others",
                             true,
                             false,
                             dialogParent )
        .show( new ConflictResolution( this, conflicts, changed, keyStroke, items ) );
    }
  }

  /**
   * Sets the stroke on each target and records it in changes. It then trims both caller-owned sets
   * in place to rows in table.getRows() before passing them to replaceItems, so rows outside that
   * list change in the model but are not passed on.
   */
  void applyAssignment( ControlLayout shortcut, Set targets, Set changes ) {
    for( Assignment target : (Set<Assignment>)targets ) {
      target.setValue( shortcut );
      changes.add( target );
    }
    // Refresh only rows still contained in the table
    Set visibleItems = new HashSet( table.getRows() );
    changes.retainAll( visibleItems );
    targets.retainAll( visibleItems );
    table.replaceItems( changes, targets );
  }

  /**
   * Returns the first row in list order whose value equals the stroke, skipping the excluded row,
   * which is compared by identity.
   */
  @Nullable
  private Assignment findConflict( ControlLayout shortcut, Assignment excluded, Iterable available ) {
    for( Assignment current : (Iterable<Assignment>)available ) {
      if( current != excluded && shortcut.equals( current.getValue() ) ) {
        return current;
      }
    }
    return null;
  }

  /**
   * Returns the stroke shared by every selected row, or null if any row differs or the list is
   * empty; for example, S, S gives S and S, T gives null.
   */
  @Nullable
  private ControlLayout commonShortcut( List selection ) {
    boolean first = true;
    ControlLayout result = null;
    for( Assignment item : (List<Assignment>)selection ) {
      if( first ) {
        result = item.getValue();
        first = false;
      } else if( !Objects.equals( item.getValue(), result ) ) {
        result = null;
        break;
      }
    }
    return result;
  }

}
