/*
 * Binds the blame window's menu commands to their actions and keeps its text views in step with
 * text-component settings. The constructor wires up the two log commands, the perspective and
 * line-history commands, back and forward, and, off macOS, about and license. It then registers a
 * settings listener. dispose must be called to unregister that listener, which BlameView4.onClosed
 * does.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class BlamePreferencesPage extends PanelHolder {

  // BEGIN FIELDS

  private final ChangeRegistry settings;
  private final ChangedKeysListener settingsListener;

  // END FIELDS

  // BEGIN CONSTRUCTION

  public BlamePreferencesPage(
    @NotNull BlameMenu blameMenu,
    @NotNull ManagerProvider managerProvider,
    @NotNull BlameView4 dialog,
    @NotNull BlameFrame view,
    @NotNull BlameContext context,
    @NotNull BlameHost app
  ) {
    super(null, blameMenu, managerProvider, view, dialog, context);

    final ComponentDispatcher dispatcher = new ComponentDispatcher(dialog, view.getHost());
    // Both log commands share one dispatcher; in BlameRefresher.execute, true selects the
    // checkout's file path and false the repository root.
    addAction(BlameMenu.OPEN_FILE_LOG, new BlameRefresher(view, app, dispatcher, true));
    addAction(BlameMenu.OPEN_REPOSITORY_LOG, new BlameRefresher(view, app, dispatcher, false));
    // The Window menu's perspectives and its Line History toggle.
    addAction(MenuFactory.logPerspectiveCommand, new PerspectiveSwitchAction(BlameViewKind.log, view.getModel(), context.getDiffPreferences(), view.getHost()));
    addAction(MenuFactory.diffPerspectiveCommand, new PerspectiveSwitchAction(BlameViewKind.diff, view.getModel(), context.getDiffPreferences(), view.getHost()));
    addAction(MenuFactory.blamePerspectiveCommand, new PerspectiveSwitchAction(BlameViewKind.blame, view.getModel(), context.getDiffPreferences(), view.getHost()));
    addAction(MenuFactory.blameOriginPerspectiveCommand, new PerspectiveSwitchAction(BlameViewKind.blameOrigin, view.getModel(), context.getDiffPreferences(), view.getHost()));
    addAction(MenuFactory.originsPerspectiveCommand, new PerspectiveSwitchAction(BlameViewKind.origins, view.getModel(), context.getDiffPreferences(), view.getHost()));
    addAction(MenuFactory.lineHistoryCommand, new LineHistoryToggleAction(view.getModel(), context.getDiffPreferences()));
    // Back and Forward of the toolbar and the View menu walk the navigation history.
    addAction(MenuFactory.goBackCommand, view.getLogView().getBackAction());
    addAction(MenuFactory.goForwardCommand, view.getLogView().getForwardAction());
    if (!Platform2.isMacOs()) {
      addAction(MenuFactory.aboutCommand, new ChangeHandlerAction(context.getStatusTracker(), view.getHost()));
      addAction(MenuFactory.licenseCommand, new BrowserOpenTask("License Agreement", "https://www.vendor.example/app/license.html", "Open Browser", view.getHost()));
    }

    settingsListener = new ChangedKeysListener() {
      @Override
      public void event(Set changes) {
        // The check skips the save once either view is disposed, so a settings change arriving
        // late never writes into disposed widgets.
        if(!view.getBlameView().isDisposed() && !view.getOriginView().isDisposed())
        {
          context.getEditorSettings().saveTo(view.getKeyBindings());
        }
      }
    };
    settings = app.getChangeRegistry();
    // The listener fires only for changes under this key. The registry is kept in a field so
    // dispose can unregister the very same listener.
    settings.register("settings.preferences.textcomponents", settingsListener);
  }

  // END CONSTRUCTION

  // BEGIN BEHAVIOR

  public void dispose() {

    settings.unregister(settingsListener);
  }

  // END BEHAVIOR
}
