/*
 * Wraps a tab bar that can hold history, refs, stashes and reflog tabs, and maps between the
 * selected tab and a ViewSection in both directions. Each add method stores the Tab it creates, so
 * a tab can be recognized later by identity. The change listener turns the selected tab into a
 * call to model.setMode, and selectKind selects the tab for a kind. Stashes and reflog tabs are
 * checked by assertion against the flags given to the constructor.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class HistoryTabs {

  private final TabBar tabBar;
  private final boolean stashesAllowed;
  private final boolean reflogAllowed;

  private Tab historyTab;
  private Tab refsTab;
  private Tab stashesTab;
  private Tab reflogTab;

  public HistoryTabs(Composite parent, boolean stashesAllowed, boolean reflogAllowed) {
    tabBar = new TabBar(parent);
    this.stashesAllowed = stashesAllowed;
    this.reflogAllowed = reflogAllowed;
  }

  public Composite getComposite() {
    return tabBar;
  }

  public void addHistoryTab(Control control) {
    historyTab = tabBar.addTab("My History", control, null, null);
  }

  public void addRefsTab(Control control, MenuFiller menuFiller) {
    refsTab = tabBar.addTab("All Branches + Tags", control, null, menuFiller);
  }

  public void addStashesTab(Control control) {
    stashesTab = tabBar.addTab("Stashes", control, null, null);
  }

  public void addReflogTab(Control control, MenuFiller menuFiller) {
    reflogTab = tabBar.addTab("Reflog", control, null, menuFiller);
  }

  /**
   * The tabs are compared in a fixed sequence; a selected tab that matches none of the stored ones
   * is reported as the working-tree section.
   */
  public void addSelectionListener(RevisionViewModel model) {
    tabBar.setChangeListener(() -> {
      final Tab tab = tabBar.getSelectedTab();
      final ViewSection kind;
      if (tab == historyTab) {
        kind = ViewSection.history;
      } else if (tab == refsTab) {
        kind = ViewSection.refs;
      } else if (tab == stashesTab) {
        Assertions.assertTrue(stashesAllowed);
        kind = ViewSection.stashes;
      } else if (tab == reflogTab) {
        Assertions.assertTrue(reflogAllowed);
        kind = ViewSection.reflog;
      } else {
        kind = ViewSection.wt;
      }
      model.setMode(kind, null);
    });
  }

  /**
   * Returns true only if the selection actually changed. The working-tree section has no tab here,
   * so it returns false; a kind not covered here throws BugException.
   */
  public boolean selectKind(ViewSection kind) {
    if (kind == ViewSection.wt) {
      return false;
    } else if (kind == ViewSection.history) {
      return selectTab(historyTab);
    } else if (kind == ViewSection.refs) {
      return selectTab(refsTab);
    } else if (kind == ViewSection.stashes) {
      Assertions.assertTrue(stashesAllowed);
      return selectTab(stashesTab);
    } else if (kind == ViewSection.reflog) {
      Assertions.assertTrue(reflogAllowed);
      return selectTab(reflogTab);
    } else {
      throw new BugException();
    }
  }

  /**
   * Leaves the bar untouched when the tab is already selected, so no selection change happens and
   * false is returned.
   */
  private boolean selectTab(Tab tab) {
    if (tabBar.getSelectedTab() == tab) {
      return false;
    } else {
      tabBar.setSelectedTab(tab);
      return true;
    }
  }
}
