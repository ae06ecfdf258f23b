/*
 * Builds a settings panel with a tab-size slider and a three-option whitespace radio group, and
 * writes user edits into an IntPairWrapper. create wraps the settings in a NotifyingSettings, so
 * each edit also reaches the TextPane, and hands buildControl to a TextSettingsAction as its
 * content factory. Both widget fields stay null until buildControl runs, so editorChanged matches
 * nothing before then.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class SettingsPage implements EditorListener {

  public static TextSettingsAction create(
    @NotNull TextPane textPane,
    @NotNull TextDisplaySettings settings,
    @NotNull ShellScope dialogManager
  ) {
    IntPairWrapper model = new NotifyingSettings( settings, textPane );
    SettingsPage settingsPage = new SettingsPage( model );
    return new TextSettingsAction( (ma,parent) -> settingsPage.buildControl( ma, parent ), dialogManager );
  }

  @NotNull
  public static Action wrap( LinkPair linkPair ) {
    return new DelegatingAction( linkPair );
  }

  private final IntPairWrapper model;
  private TabSizeSlider tabSizeSlider;
  private RadioGroup whitespaceCombo;

  protected SettingsPage( IntPairWrapper model ) {
    this.model = model;
  }

  @Override
  public void editorChanged( @NotNull Editor changed ) {
    // Compares by identity against the widgets from the last buildControl call: tab size goes to
    // the first int and whitespace mode to the second.
    if( changed == tabSizeSlider ) {
      model.setFirstInt( tabSizeSlider.getValue() );
    } else if( changed == whitespaceCombo ) {
      model.setSecondInt( (Integer) whitespaceCombo.getSelectedValue() );
    }
  }

  @NotNull
  public Control buildControl( MnemonicAssigner mnemonics, Composite parent ) {
    Composite panel = WidgetFactory.createPanel( parent );
    tabSizeSlider = new TabSizeSlider( SettingsLabels.getTabSizeLabel(), panel );
    tabSizeSlider.setValue( model.getFirstInt() );
    // The listener is added after setValue, which does not call fireChanged, so loading the
    // initial value writes nothing back to the model.
    tabSizeSlider.addListener3( this );
    whitespaceCombo = new RadioGroup(
      SettingsLabels.getShowWhitespacesLabel(),
      HashStrategy.EQUALS_HASHING,
      panel
    );
    // The option values 0 to 2 match the range that TextDisplaySettings.setWhitespaces accepts.
    whitespaceCombo.addOption( "None", 0 );
    whitespaceCombo.addOption( "All", 1 );
    whitespaceCombo.addOption( "Trailing, in selection and changed blocks", 2 );
    whitespaceCombo.select( model.getSecondInt() );
    whitespaceCombo.addListener3( this );
    tabSizeSlider.attachTo( mnemonics );
    whitespaceCombo.applyTo( mnemonics );
    ControlRow row = ControlRow.create( panel );
    row.add( tabSizeSlider );
    row.nextRow();
    row.add( whitespaceCombo );
    return panel;
  }

}
