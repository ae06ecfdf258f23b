/*
 * Quick-search dialog for finding objects that takes its locator, navigator and editor pair from
 * the app context. getItems builds two providers: a ref list backed by primaryItems, and an action
 * search panel over the menu history's project names, the rows list and secondaryItems.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppContext;

public final class FindObjectTool extends QuickSearchHistory {
  final RepositoryLocator refModel;
  final RepositoryFrame frame;
  final RevisionViewModel context;
  private final ActionSource treeModel;
  final RepositoryOpenContext navigator;
  private final ObjectHolder primaryItems = new ObjectHolder();
  private final ObjectHolder secondaryItems = new ObjectHolder();
  private final List rows = new ArrayList();
  private final EditorPair objectFinder;

  public FindObjectTool(
      AppContext appContext,
      RepositoryFrame frame,
      ActionRegistryImpl registry,
      RevisionViewModel context,
      ShellScope errorHandler
  ) {
    super(errorHandler);
    this.refModel = appContext.getRepositoryLocator();
    this.frame = frame;
    this.context = context;
    this.treeModel = new MenuActionSource(registry, appContext.getMenuRegistry().getHistory().getProjectNames());
    this.navigator = appContext.getNavigator();
    this.objectFinder = appContext.getEditorPair();
  }

  @Override
  protected ActionProvider[] getItems() {
    // New providers are created on each call, but they share this tool's holders and row list, so
    // what those hold carries over between calls.
    final ActionProvider searchList = new FindObjectListProvider(this, this.primaryItems);
    final ActionSearchPanel searchPane = new ActionSearchPanel(this.treeModel, this.rows, this.secondaryItems);
    return new ActionProvider[] { searchList, searchPane };
  }

  @Override
  protected void openDialog(BaseDialog dialog) {
    // The dialog is placed under the key "findObject" with 400 and the first editor of the pair.
    dialog.setPlacer("findObject", 400, this.objectFinder.getFirst());
  }
}
