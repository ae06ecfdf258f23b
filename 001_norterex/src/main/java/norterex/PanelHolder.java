package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the actions of the blame window and builds its toolbar. Subclasses add their own actions
 * through addAction; the toolbar is shown or hidden as the layout preferences say.
 */
class PanelHolder extends ManagedPanel {

  // BEGIN FIELDS

  private final MenuFactory menuFactory;
  private final ApplicationContext context;
  private ToolbarModel toolbar;
  private Control control;

  // END FIELDS

  // BEGIN CONSTRUCTION

  /**
   * openAction is optional, and the open command is bound only when it is given.
   */
  public PanelHolder(
    @Nullable Action openAction,
    @NotNull MenuFactory menuFactory,
    @NotNull ManagerProvider managerProvider,
    @NotNull BlameFrame view,
    @NotNull DialogFrame frame,
    @NotNull ApplicationContext context
  ) {
    super(menuFactory.getActionManager(), managerProvider);
    this.menuFactory = menuFactory;
    this.context = context;

    if (openAction != null) {
      bind(MenuFactory.openCommand, openAction);
    }
    bind(MenuFactory.viewToolbarCommand, new ToggleVisibilityAction(this, context.getLayoutPreferences()));
  }

  // END CONSTRUCTION

  // BEGIN BEHAVIOR

  public void addAction(@NotNull ActionEvent id, @NotNull Action action) {
    bind(id, action);
  }

  /**
   * The toolbar holds the navigation items the menu factory gives an icon; ids without a bound
   * action are skipped when the toolbar is built.
   */
  public void buildPanel() {
    toolbar = new ToolbarModel();
    toolbar.addItem(MenuFactory.goBackCommand);
    toolbar.addItem(MenuFactory.goForwardCommand);
    toolbar.addStretch(false);
    CompareActions.addNavigationItems(toolbar);
  }

  /**
   * Must follow buildPanel.
   */
  @NotNull
  public Control createControl(@NotNull Shell shell) {
    control = PanelBuilder.buildInShell(toolbar, getActionRegistry(), shell);
    control.setVisible(context.getLayoutPreferences().isShowToolbar());
    return control;
  }

  /**
   * Relies on the frame's shell existing, so it is called once the shell is ready; detach() undoes
   * the registration.
   */
  public void attach(@NotNull FrameWindow frame) {
    menuFactory.addBinding(getActionRegistry(), frame);
    attach();
  }

  public Control getControl() {
    return control;
  }

  // END BEHAVIOR
}
