/*
 * Fills a repository context menu by passing a fixed order of action ids to a TreeNavigator, with
 * clearSelection calls between groups. The entries added by addItems follow the open action only
 * when selecting open returns true. Two entries depend on the static
 * MainMenuFactory.historyActionsEnabled flag. The Resolve and LFS submenus are each filled through
 * their own navigator, obtained from subtree.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import org.jetbrains.annotations.NotNull;

public abstract class RepositoryMenuBuilder extends ToolMenuContributor {
  protected RepositoryMenuBuilder(ActionRegistry actionRegistry, ToolRegistry toolRegistry) {
    super(actionRegistry, toolRegistry);
  }

  protected void populate(@NotNull TreeNavigator navigator) {
    // addItems runs right after open, so its entries sit next to it; when open is not selected,
    // they are left out.
    if (navigator.select(ActionIds.open)) {
      this.addItems(navigator);
    }

    navigator.select(ActionIds.editFile);
    navigator.select(ActionIds.showChanges);
    navigator.select(ActionIds.log);
    navigator.select(ActionIds.annotate);
    navigator.select(ActionIds.investigate);
    navigator.clearSelection();
    navigator.select(ActionIds.commit);
    navigator.select(ActionIds.stashSaveSelection);
    navigator.clearSelection();
    navigator.select(ActionIds.fetch);
    navigator.select(ActionIds.stage);
    navigator.select(ActionIds.unstage);
    navigator.select(ActionIds.indexEditor);
    navigator.select(ActionIds.rename);
    navigator.clearSelection();
    navigator.select(ActionIds.conflictSolver);
    // The resolve entries are selected on the child navigator before addSubtree attaches it after
    // conflictSolver.
    TreeNavigator resolveMenu = navigator.subtree("Resolve");
    resolveMenu.select(ActionIds.resolveOurs);
    resolveMenu.select(ActionIds.resolveTheirs);
    resolveMenu.select(ActionIds.resolveRecreateConflict);
    navigator.addSubtree(resolveMenu);
    navigator.clearSelection();
    navigator.select(ActionIds.ignore);
    // The static flag is read on each populate call, so a change to it takes effect the next time
    // the menu is built.
    if (MainMenuFactory.historyActionsEnabled) {
      navigator.select(ActionIds.assumeUnchangedToggle);
      navigator.select(ActionIds.skipWorkTree);
    }

    navigator.select(ActionIds.fixCaseChange);
    navigator.select(ActionIds.discard);
    navigator.select(ActionIds.remove);
    navigator.select(ActionIds.delete);
    navigator.clearSelection();
    navigator.select(ActionIds.submoduleRegister);
    navigator.select(ActionIds.submoduleInit);
    navigator.select(ActionIds.submoduleDeactivate);
    navigator.select(ActionIds.submoduleDeinit);
    navigator.select(ActionIds.submoduleUnregister);
    navigator.select(ActionIds.submoduleReset);
    navigator.clearSelection();
    TreeNavigator lfsMenu = navigator.subtree("LFS");
    lfsMenu.select(ActionIds.lfsTrack);
    lfsMenu.select(ActionIds.lfsLock);
    lfsMenu.select(ActionIds.lfsUnlock);
    MenuBuilder lfsMenuTree = lfsMenu.getTree();
    // Only add a separator when the LFS submenu ended up with entries.
    if (lfsMenuTree.getMenuOrNull() != null) {
      navigator.clearSelection();
    }

    navigator.select(ActionIds.copyName);
    navigator.select(ActionIds.copyPath);
    navigator.select(ActionIds.copyRelativePath);
    navigator.clearSelection();
    navigator.select(ActionIds.selectDirectory);
    navigator.select(ActionIds.selectRoot);
  }
}
