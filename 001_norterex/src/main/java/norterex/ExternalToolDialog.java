/*
 * Dialog that edits one ExternalTool. createMainControl builds and lays out the widgets and
 * registers per-field checks; it must run first, since the other methods use the fields it
 * assigns. apply passes a loaded tool to populate, which fills the widgets. runLoadWith passes to
 * collectTool, which reads the widgets back into a tool and hands it to a consumer.
 * refreshAfterLoad derives selectionMode from the variables in the parameters and enables only the
 * option groups that fit. checkEditor and prepareAndShow then validate fields according to that
 * mode.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ExternalToolDialog extends DialogTask implements EditorChecker
{
  private final ToolContext context;
  private TextField nameField;
  /**
   * Package-private because ClearShortcutButton sets it directly.
   */
  InputPanel keystrokeField;
  private ExternalToolEditor argumentsEditor;
  private CheckBoxField waitCheckbox;
  private RadioGroup handlesCombo;
  private TextField filePatternField;
  private Control patternControl;
  private CheckBoxField canOpenCheckbox;
  private RadioGroup refsCombo;
  private CheckBoxField confirmCheckbox;
  private TextField confirmMessageField;

  // 0: no selection variables, 1: file variables, 2: commit variables
  private int selectionMode;

  public ExternalToolDialog( @NotNull String dialogTitle,
                              String actionName,
                              String menuName,
                              @NotNull ToolContext context,
                              @NotNull ShellScope shell )
  {
    super( dialogTitle,
           actionName,
           "Define the name of the tool menu item, the command which should be executed and configure its arguments. The used variables define on what selection the tool may be used.",
           menuName,
           shell );
    this.context = context;
  }

  @Override
  public void checkEditor( @NotNull Editor editor ) throws ValidationException
  {
    if( editor == nameField )
    {
      if( nameField.getValue() == null )
      {
        throw new ValidationException( ToolStrings.getNameHint() );
      }
    }
    else if( editor == filePatternField && selectionMode == 1 )
    {
      if( filePatternField.getValue() == null )
      {
        throw new ValidationException( ToolStrings.getPatternHint() );
      }
    }
    else if( editor == confirmMessageField )
    {
      if( confirmMessageField.isEnabled() && confirmMessageField.getValue() == null )
      {
        throw new ValidationException( "Please enter a confirmation message." ); //$NON-NLS-1$
      }
    }
  }

  @Override
  protected void prepareAndShow() throws ValidationException
  {
    super.prepareAndShow();

    try
    {
      LinkedHashSet validTokens = new LinkedHashSet();
      List tokens = argumentsEditor.getParameterList();
      String category;
      if( selectionMode == 1 )
      {
        category = "File";
        validTokens.add( ExternalTool.filePath );
        validTokens.add( ExternalTool.fileName );
        validTokens.add( ExternalTool.fileUri );
        validTokens.add( ExternalTool.encoding );
        // In file mode, Open and Wait exclude each other, and an openable tool must use filePath,
        // fileName or fileUri. selectionFile is allowed only when the tool is not openable.
        if( canOpenCheckbox.isChecked() )
        {
          if( waitCheckbox.isChecked() )
          {
            throw new FormValidationException( canOpenCheckbox,
                                            "sgExternalToolAddEditOpenAndWaitCantBeCombined",
                                            "", //$NON-NLS-1$
                                            "The options '" //$NON-NLS-1$
                                              + canOpenCheckbox.getLabel()
                                              + "' and '" //$NON-NLS-1$
                                              + waitCheckbox.getLabel()
                                              + "' cannot both be set." ); //$NON-NLS-1$
          }
          category = "Open";
          List requiredFileVars = Arrays.asList( new ToolVariable[]{ ExternalTool.filePath,
                                                                     ExternalTool.fileName,
                                                                     ExternalTool.fileUri } );
          argumentsEditor.validateRequired( requiredFileVars, tokens );
        }
        else
        {
          validTokens.add( ExternalTool.selectionFile );
        }
      }
      else if( selectionMode == 2 )
      {
        category = "Commit";
        validTokens.add( ExternalTool.commit );
        validTokens.add( ExternalTool.commit2 );
      }
      else
      {
        // This is mode 0, where no file or commit variable is used; everything except commit2 is
        // allowed.
        category = null;
        validTokens.addAll( ExternalTool.getAllVariables() );
        validTokens.remove( ExternalTool.commit2 );
      }

      // These tokens, plus the context's selected files, are valid in every mode.
      validTokens.add( ExternalTool.repositoryRootPath );
      validTokens.add( ExternalTool.remoteUrl );
      validTokens.add( ExternalTool.fileOpen );
      validTokens.add( ExternalTool.fileSave );
      validTokens.add( ExternalTool.dirSelect );
      validTokens.addAll( context.getSelectedFiles() );

      argumentsEditor.validateTokens( tokens, validTokens, category );
      if( confirmCheckbox.isChecked() )
      {
        String confirmText = confirmMessageField.getValue();
        if( confirmText != null )
        {
          try
          {
            // Each variable named in the message must also be among the parameter tokens; a
            // message that cannot be parsed is reported as its own error.
            if( !tokens.containsAll( VariableTemplate.listVariables( confirmText ) ) )
            {
              throw new ValidationException( "Confirmation message must contain only those tokens"
                                             + " which have been used as arguments." );
            }
          }
          catch( ParseException ex )
          {
            throw new ValidationException( "Confirmation message can't be parsed: " + ex.getMessage() );
          }
        }
      }
    }
    catch( FormValidationException e )
    {
      throw new ValidationException( e.getDisplayMessage() );
    }
  }

  /**
   * Fills the widgets from a tool.
   */
  protected void populate( @NotNull ExternalTool tool )
  {
    nameField.setText( tool.getName() );
    keystrokeField.setCurrentValue( tool.getKeystroke() );
    argumentsEditor.setCommand( tool.getFileStarter() );
    waitCheckbox.setChecked( tool.isWaitUntilFinished() );
    confirmCheckbox.setChecked( tool.isRequiresConfirmation() );
    confirmMessageField.setText( tool.getConfirmationMessage() );

    // This must follow setCommand, so selectionMode reflects the loaded parameters before the code
    // below chooses which groups to fill.
    refreshAfterLoad();

    if( selectionMode == 1 )
    {
      handlesCombo.select( tool.getTarget() );
      filePatternField.setText( tool.getFilePattern() );
      canOpenCheckbox.setChecked( tool.isOpenable() );
    }
    else
    {
      handlesCombo.select( ToolTarget.BOTH );
      filePatternField.setText( (String)null );
      canOpenCheckbox.setChecked( false );
    }

    // Outside commit mode, refsCombo keeps whatever it showed before.
    if( selectionMode == 2 )
    {
      refsCombo.select( tool.getRefsNotShas() );
    }
  }

  @Override
  protected void onAccept()
  {
    nameField.setFocus();
  }

  /**
   * Copies the widgets into the given tool, or into a new one when it is null, then passes it to
   * the consumer.
   */
  protected void collectTool( ExternalTool tool, Consumer consumer )
  {
    if( tool == null )
    {
      tool = new ExternalTool();
    }

    boolean canOpen = canOpenCheckbox.isChecked();
    try
    {
      // If the command cannot be read, the error is shown and the consumer is never called.
      argumentsEditor.readCommand( tool.getFileStarter(), context.getVariables()::get );
    }
    catch( FormValidationException ex )
    {
      ValidationErrors.show( ex, getWindowContext() );
      return;
    }

    tool.setName( nameField.getText() );
    tool.setKeystroke( keystrokeField.getCurrentValue() );
    // Wait is set before open. If both boxes are checked in file mode, setUseForOpen(true) clears
    // wait, so open wins; prepareAndShow rejects that combination anyway.
    tool.setWaitUntilFinished( waitCheckbox.isChecked() );
    tool.setRequiresConfirmation( confirmCheckbox.isChecked() );
    tool.setConfirmationMessage( confirmMessageField.getValue() );
    boolean fileCmd = selectionMode == 1;
    String pattern = filePatternField.getText();
    // In file mode, an empty pattern becomes "*". Outside file mode null is passed, which
    // setFilePattern also turns into "*".
    tool.setFilePattern( fileCmd ? pattern.length() > 0 ? pattern : "*" : null ); //$NON-NLS-1$
    tool.setTarget( fileCmd ? (ToolTarget)handlesCombo.getSelectedValue() : ToolTarget.BOTH );
    tool.setUseForOpen( fileCmd && canOpen );
    // Null, meaning both, whenever the parameters use no commit variable.
    tool.setRefsNotShas( selectionMode == 2 ? (Boolean)refsCombo.getSelectedValue() : null );

    consumer.accept( tool );
  }

  @Override
  @NotNull
  protected Control createMainControl( @NotNull Composite parent )
  {
    // Builds and lays out the widgets, then registers checks and change listeners.
    Composite main = WidgetFactory.createPanel( parent );
    nameField = TextField.create( "Menu Item Name", main ); //$NON-NLS-1$
    keystrokeField = new InputPanel( "Keyboard Shortcut", main ); //$NON-NLS-1$
    Button clearButton =
      ButtonFactory.createButton( new ClearShortcutButton( this, "Clear" ), main ); //$NON-NLS-1$
    argumentsEditor = new ExternalToolEditor( Collections.emptySet(),
                                              ExternalToolMessages.commandCaption(),
                                              getWindowContext(),
                                              main );
    // Seeds the editor with the file path variable's token.
    argumentsEditor.setValues( null, ExternalTool.filePath.getToken() );
    PathFormatter converter = PathFormatter.create();
    // Registers a mapping for each context variable: the variable wrapped by VariableTemplate maps
    // to its value.
    for( Iterator it = context.getVariables().entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      converter.addMapping( VariableTemplate.wrapVariable( (String)entry.getKey() ), (String)entry.getValue() );
    }
    argumentsEditor.getCommandField().setFormatter( converter );
    // a null entry separates the groups of variables
    List availableVars = new ArrayList();
    availableVars.addAll( ExternalTool.getArgumentVariables() );
    availableVars.add( null );
    availableVars.addAll( ExternalTool.getDialogVariables() );
    availableVars.add( null );
    availableVars.addAll( context.getSelectedFiles() );
    argumentsEditor.setAvailableVariables( availableVars );
    canOpenCheckbox =
      new CheckBoxField( "Can be used by the Open command", main ); //$NON-NLS-1$
    handlesCombo = new RadioGroup( "Handles", main ); //$NON-NLS-1$
    handlesCombo.addOption( "Files", ToolTarget.FILE ); //$NON-NLS-1$
    handlesCombo.addOption( "Directories", ToolTarget.DIR ); //$NON-NLS-1$
    handlesCombo.addOption( "Both", ToolTarget.BOTH ); //$NON-NLS-1$
    filePatternField =
      TextField.create( ToolStrings.getAppliesToTitle(), main ); //$NON-NLS-1$
    filePatternField.setText( "*" ); //$NON-NLS-1$
    patternControl =
      ControlFactory.createLabel( ToolStrings.getWildcardHelp(),
                                  DisplayManager.getDispatcher().getHintFont(),
                                  400 * WidgetUtils.getDpiFactorOf( main ),
                                  main );

    // The values follow ExternalTool's refsNotShas tri-state, with null for "Both".
    refsCombo = new RadioGroup( "Handles", main ); //$NON-NLS-1$
    refsCombo.addOption( "Refs", Boolean.TRUE );
    refsCombo.addOption( "Commits", Boolean.FALSE );
    refsCombo.addOption( "Both", null );

    confirmCheckbox = new CheckBoxField( LabelFactory.withColon( "Request confirmation before invoking" ), main );
    confirmMessageField = new TextField( null, false, main );
    confirmMessageField.getTextControl().setMessage( "Message" );

    waitCheckbox =
      new CheckBoxField( "Show output and wait until finished", main ); //$NON-NLS-1$

    // Changes to the parameters text re-run refreshAfterLoad, so the enabled groups follow what is
    // typed.
    registerEditors( getEditorRegistrar() );
    ((TextField)argumentsEditor.getParametersField().getEditor()).addChangeListener( textChangedEvent -> refreshAfterLoad() );

    nameField.addTo( uiTracker );
    keystrokeField.addTo( uiTracker );
    uiTracker.add( clearButton );
    argumentsEditor.setState( uiTracker );
    canOpenCheckbox.addTo( uiTracker );
    handlesCombo.addTo( uiTracker );
    filePatternField.addTo( uiTracker );
    refsCombo.addTo( uiTracker );
    waitCheckbox.addTo( uiTracker );
    confirmCheckbox.addTo( uiTracker );
    // Toggling confirmation enables or disables the message field through refreshAfterLoad.
    confirmCheckbox.addChangeListener( changed -> refreshAfterLoad() );

    // Sets the initial enabled state. The seeded file path token puts the dialog in file mode.
    refreshAfterLoad();

    // A nested grid holds the message field, which is then placed across both columns of the main
    // grid.
    GridBuilder message = new GridBuilder( main );
    message.noMargins();
    message.fillHorizontal();
    message.add( confirmMessageField.getControl(), message.defaultData(), 1 );
    GridBuilder gb = GridBuilder.create( main );
    gb.dialogLayout();
    gb.twoColumns();
    gb.fillHorizontal();
    gb.addField( nameField, gb.defaultData(), 0 );
    gb.nextRow();
    gb.addWithButton( keystrokeField, clearButton, gb.defaultData(), 0 );
    gb.nextRow();
    gb.add( argumentsEditor.getCommandField(), gb.defaultData(), 0 );
    gb.nextRow();
    gb.add( argumentsEditor.getParametersField(), gb.defaultData(), 0 );
    gb.nextSection();
    gb.add( canOpenCheckbox, gb.defaultData(), 2 );
    gb.nextRow();
    gb.add( handlesCombo, gb.defaultData(), 0 );
    gb.nextRow();
    gb.addField( filePatternField, gb.defaultData(), 0 );
    gb.nextRow();
    gb.add( patternControl, gb.defaultData(), 2 );
    gb.nextSection();
    gb.add( refsCombo, gb.defaultData(), 0 );

    gb.nextSection();
    gb.add( confirmCheckbox, gb.defaultData(), 2 );
    gb.nextRow();
    gb.add( message, gb.defaultData(), 2 );

    gb.nextRow();
    gb.add( waitCheckbox, gb.defaultData(), 2 );

    return main;
  }

  /**
   * Recomputes selectionMode from the parsed parameters and enables the matching option groups.
   */
  private void refreshAfterLoad()
  {
    List variables = Collections.emptyList();
    try
    {
      variables = argumentsEditor.parseParameters();
    }
    catch( FormValidationException e )
    {
      // ignore
    }

    selectionMode = 0;
    // The first file or commit variable found decides the mode. Parameters using commit before
    // filePath give mode 2, and commit2 alone gives mode 0.
    for( Iterator it = variables.iterator(); it.hasNext(); )
    {
      String var = (String)it.next();
      if( var.equals( ExternalTool.filePath.getName() ) ||
          var.equals( ExternalTool.fileName.getName() ) ||
          var.equals( ExternalTool.fileUri.getName() ) ||
          var.equals( ExternalTool.encoding.getName() ) ||
          var.equals( ExternalTool.selectionFile.getName() ) )
      {
        selectionMode = 1;
        break;
      }
      if( var.equals( ExternalTool.commit.getName() ) )
      {
        selectionMode = 2;
        break;
      }
    }

    canOpenCheckbox.setEnabled( selectionMode == 1 );
    handlesCombo.setEnabled( selectionMode == 1 );
    filePatternField.setEnabled( selectionMode == 1 );
    patternControl.setEnabled( selectionMode == 1 );

    refsCombo.setEnabled( selectionMode == 2 );

    // The message field follows the confirm checkbox, which checkEditor relies on when deciding
    // whether the message is required.
    confirmMessageField.setEnabled( confirmCheckbox.isChecked() );
  }

  /**
   * Routes these editors' checks to checkEditor; the arguments editor registers its own fields.
   */
  private void registerEditors( CheckerRegistry registry )
  {
    registry.registerCheckingEditor( nameField, this );
    argumentsEditor.registerEditors( registry );
    registry.registerCheckingEditor( canOpenCheckbox, this );
    registry.registerCheckingEditor( waitCheckbox, this );
    registry.registerCheckingEditor( confirmCheckbox, this );
    registry.registerCheckingEditor( confirmMessageField, this );
  }

  @Override
  protected void runLoadWith( Object id, Consumer consumer )
  {
    collectTool( (ExternalTool)id, consumer );
  }

  @Override
  protected void apply( @NotNull Object loaded )
  {
    populate( (ExternalTool)loaded );
  }
}
