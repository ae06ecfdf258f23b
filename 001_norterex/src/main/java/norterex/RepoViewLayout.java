/*
 * Builds the repository window as nested card panels and sash panes, then swaps which cards are
 * visible. The constructor creates every container, registers the named leaf panels in a list,
 * shows the history view and applies the saved split weights. Callers then fill the leaf panels
 * through setPanelContents, which ends by choosing the active view. setActiveView switches three
 * host cards between working-tree and history content, and lays out again only when something
 * moved. When the layout option is on, the Changes splitter keeps separate weights per layout in
 * the preferences: they are saved before each switch and reapplied after it, and listeners are
 * told of each apply.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the repository window's panels and switches between the working tree and history layouts.
 */
public final class RepoViewLayout {
  /**
   * Read once when the class loads; while false, setStandardLayout, saveSplitWeights and
   * applySplitWeights return at once, so the preferences are never touched and the Changes split
   * keeps its construction weights.
   */
  public static final boolean layoutActionsEnabled = new LayoutActionsOption().getValueSynchronized();

  /**
   * Holds every leaf panel made by createPanel, in creation order; the first is wtDirPanel, which
   * is what getFirstPanelChildCount counts.
   */
  private final List<CardPanel> panels = new ArrayList<CardPanel>();
  /**
   * Told of each applySplitWeights call; a listener added after construction misses the call made
   * by the constructor.
   */
  private final ChangeNotifier listeners = new ChangeNotifier();

  private final CardPanel rootPanel;
  private final Composite mainComposite;

  private final PanelBuilder wtColumns;
  private final PanelBuilder historyColumns;

  /**
   * Host card in the left column: shows either the directory control or the history tabs, as
   * chosen by setActiveView.
   */
  private final CardPanel wtPanel;
  private final DirectoryPanel wtDirController;
  private final CardPanel wtDirPanel;

  private final HistoryTabs historyController;
  private final CardPanel historyPanel;
  private final CardPanel refsPanel;
  private final CardPanel stashesPanel;
  private final CardPanel reflogPanel;

  /**
   * Shows graphSash for the history sections or workingSash for the working tree.
   */
  private final CardPanel graphHost;
  private final SashPane graphSash;
  private final SashPane workingSash;
  private final CardPanel graphPanel;
  private final CardPanel graphCommitPanel;
  private final CardPanel graphFilesPanel;
  private final CardPanel graphChangesPanel;
  private final CardPanel wtFilesPanel;
  private final CardPanel wtCommitPanel;
  private final CardPanel wtChangesPanel;
  /**
   * Shows either graphChangesPanel or wtChangesPanel, as chosen by setActiveView.
   */
  private final CardPanel changesPanel;

  private final CardPanel statusBarPanel;


  /**
   * Has two children, changesHost then changesPanel, so its weights array holds the top value
   * first and the bottom value second.
   */
  private final SashPane changesSash;
  private final CardPanel cloningPanel;

  private final Preferences layoutSettings;
  /**
   * Picks which pair of stored split weights is in use: true reads and writes the keys ending in
   * 1, false those ending in 2.
   */
  private boolean standardLayout;

  /**
   * Read only when the refs or reflog menu is filled, so setMenuFillers must have run before
   * either menu opens.
   */
  private MenuFiller refsMenuFiller;
  private MenuFiller reflogMenuFiller;

  public RepoViewLayout(Composite parent, RevisionViewModel revisions, boolean showStashes, Preferences layoutSettings) {
    this.layoutSettings = layoutSettings;

    // Create panels
    rootPanel = new CardPanel(parent);
    mainComposite = WidgetFactory.createPanel(rootPanel);
    cloningPanel = new CardPanel(rootPanel);
    rootPanel.showCard(mainComposite);

    SashPane mainSash = new SashPane(mainComposite, 256);
    {
      Composite wtComposite = WidgetFactory.createPanel(mainSash);
      // Weights 1 and 6 give the working-tree column about one seventh of the main sash and the
      // history column the rest.
      mainSash.setWeight(wtComposite, 1);
      wtColumns = PanelBuilder.ofCompositeDeferred(wtComposite);

      // wtPanel must exist before the DirectoryPanel and HistoryTabs below, which build their
      // composites inside it.
      wtPanel = new CardPanel(wtComposite);
      layoutColumns(wtColumns, wtPanel, true, wtComposite);
    }
    {
      Composite historyComposite = WidgetFactory.createPanel(mainSash);
      mainSash.setWeight(historyComposite, 6);
      historyColumns = PanelBuilder.ofCompositeDeferred(historyComposite);

      changesSash = new SashPane(historyComposite, 512);
      layoutColumns(historyColumns, changesSash, false, historyComposite);

      SashPane changesHost = new SashPane(changesSash, 256);
      changesSash.setWeight(changesHost, 1);

      {
        wtDirController = new DirectoryPanel(wtPanel);
        wtDirPanel = createPanel("wtDir", wtDirController.getComposite());
        wtDirController.addDirectoryControl(wtDirPanel);
      }

      {
        historyController = new HistoryTabs(wtPanel, showStashes, true);
        historyPanel = createPanel("myHistory", historyController.getComposite());
        historyController.addHistoryTab(historyPanel);

        refsPanel = createPanel("refs", historyController.getComposite());
        // The lambda reads refsMenuFiller only when the menu is filled, because the field is still
        // null while the constructor runs.
        historyController.addRefsTab(refsPanel, menu -> refsMenuFiller.fillMenu(menu));

        // Without stashes the field stays null, and getStashesPanel returns null.
        if (showStashes) {
          stashesPanel = createPanel("stashes", historyController.getComposite());
          historyController.addStashesTab(stashesPanel);
        } else {
          stashesPanel = null;
        }

        reflogPanel = createPanel("reflog", historyController.getComposite());
        historyController.addReflogTab(reflogPanel, menu -> reflogMenuFiller.fillMenu(menu));

        historyController.addSelectionListener(revisions);
      }

      graphHost = new CardPanel(changesHost);
      changesHost.setWeight(graphHost, 6);

      {
        graphSash = new SashPane(graphHost, 256);
        graphPanel = createPanel("graph", graphSash);
        // Graph weight 4 against 2 for the commit sash gives the graph two thirds of graphSash.
        graphSash.setWeight(graphPanel, 4);

        SashPane graphCommitSash = new SashPane(graphSash, 512);
        graphSash.setWeight(graphCommitSash, 2);
        graphCommitPanel = createPanel("graphCommit", graphCommitSash);
        graphFilesPanel = createPanel("graphFiles", graphCommitSash);
      }

      {
        // graphSash and workingSash share graphHost; only the one picked by setActiveView is
        // shown.
        workingSash = new SashPane(graphHost, 256);

        wtFilesPanel = createPanel("wtFiles", workingSash);
        // Files weight 2 against commit weight 1 gives the file list two thirds of workingSash.
        workingSash.setWeight(wtFilesPanel, 2);

        wtCommitPanel = createPanel("wtCommit", workingSash);
        workingSash.setWeight(wtCommitPanel, 1);
      }

      changesPanel = new CardPanel(changesSash);
      // Equal weights here; applySplitWeights replaces them with the stored pair when the layout
      // option is on.
      changesSash.setWeight(changesPanel, 1);

      graphChangesPanel = createPanel("graphChanges", changesPanel);
      wtChangesPanel = createPanel("wtChanges", changesPanel);
    }

    statusBarPanel = createPanel("statusBar", mainComposite);

    LayoutBuilder mainLayout = LayoutBuilder.of(mainComposite);
    mainLayout.setFill(mainSash);
    mainLayout.addBelow((Control) statusBarPanel);

    // Puts the history content into the three host cards before any leaf content is placed.
    setActiveView(ViewSection.history);

    // Defaults to the first layout when no preference has been stored.
    this.standardLayout = layoutSettings.getBoolean("std.layout.layout1", true);
    applySplitWeights();
  }

  public Control getRootControl() {
    return rootPanel;
  }

  public PanelBuilder getWtColumns() {
    return wtColumns;
  }

  public PanelBuilder getHistoryColumns() {
    return historyColumns;
  }

  public CardPanel getWtDirPanel() {
    return wtDirPanel;
  }

  public Composite getHistoryPanel() {
    return historyPanel;
  }

  public CardPanel getRefsPanel() {
    return refsPanel;
  }

  public @Nullable Composite getStashesPanel() {
    return stashesPanel;
  }

  public @Nullable CardPanel getReflogPanel() {
    return reflogPanel;
  }

  public Composite getGraphPanel() {
    return graphPanel;
  }

  public Composite getGraphCommitPanel() {
    return graphCommitPanel;
  }

  public Composite getGraphFilesPanel() {
    return graphFilesPanel;
  }

  public Composite getGraphChangesPanel() {
    return graphChangesPanel;
  }

  public Composite getWtFilesPanel() {
    return wtFilesPanel;
  }

  public Composite getWtCommitPanel() {
    return wtCommitPanel;
  }

  public Composite getWtChangesPanel() {
    return wtChangesPanel;
  }

  public Composite getStatusBarPanel() {
    return statusBarPanel;
  }

  public CardPanel getCloningPanel() {
    return cloningPanel;
  }

  public void setActiveView(@NotNull final ViewSection section) {
    boolean changed = false;
    if (section == ViewSection.wt) {
      // Each |= is not short-circuit, so all three swaps run even after one of them reports a
      // change.
      changed |= replaceControl(wtDirController.getComposite(), wtPanel);
      changed |= replaceControl(workingSash, graphHost);
      changed |= replaceControl(wtChangesPanel, changesPanel);
    } else if (section == ViewSection.history || section == ViewSection.refs
        || section == ViewSection.stashes || section == ViewSection.reflog) {
      changed |= replaceControl(historyController.getComposite(), wtPanel);
      changed |= replaceControl(graphSash, graphHost);
      changed |= replaceControl(graphChangesPanel, changesPanel);
    } else {
      // Any section other than these five ends here.
      throw new BugException();
    }

    // A tab change counts as well, so moving between two history sections can trigger a layout
    // pass even when no host card moves.
    changed |= historyController.selectKind(section);

    // Skips the layout pass when no card or tab moved.
    if (changed) {
      rootPanel.layout(false, true);
    }
  }

  public void applyRepoState(@Nullable InitKind state) {
    // Only the cloning state shows the cloning card; every other state, null included, shows the
    // main composite.
    if (state == InitKind.cloning) {
      rootPanel.showCard(cloningPanel);
    } else {
      rootPanel.showCard(mainComposite);
    }
  }

  public void setPanelContents(Control historyPanelContent, Control refsPanelContent, @Nullable Control stashesPanelContent, @Nullable Control reflogPanelContent,
                               Control graphPanelContent, Control graphCommitContent, Control graphFilesContent, Control graphChangesContent,
                               Control wtFilesContent, Control wtDirContent, Control wtCommitContent, Control wtChangesContent, Control statusBarContent,
                               @Nullable Control cloningPanelContent,
                               ViewSection section, @Nullable InitKind state) {
    applyRepoState(state);
    historyPanel.showCard(historyPanelContent);

    refsPanel.showCard(refsPanelContent);
    // The stashes and reflog cards are filled only when both the panel and its content exist.
    if (stashesPanel != null && stashesPanelContent != null) {
      stashesPanel.showCard(stashesPanelContent);
    }
    if (reflogPanel != null && reflogPanelContent != null) {
      reflogPanel.showCard(reflogPanelContent);
    }

    graphPanel.showCard(graphPanelContent);
    graphCommitPanel.showCard(graphCommitContent);
    graphFilesPanel.showCard(graphFilesContent);
    graphChangesPanel.showCard(graphChangesContent);

    wtFilesPanel.showCard(wtFilesContent);
    wtDirPanel.showCard(wtDirContent);
    wtCommitPanel.showCard(wtCommitContent);
    wtChangesPanel.showCard(wtChangesContent);

    statusBarPanel.showCard(statusBarContent);

    if (cloningPanelContent != null) {
      cloningPanel.showCard(cloningPanelContent);
    }

    // Runs last, so the host cards are swapped only after every leaf panel holds its content.
    setActiveView(section);
  }

  public void setMenuFillers(MenuFiller refsMenuFiller, MenuFiller reflogMenuFiller) {
    this.refsMenuFiller = refsMenuFiller;
    this.reflogMenuFiller = reflogMenuFiller;
  }

  public int getFirstPanelChildCount() {
    // The first registered panel is wtDirPanel, so this returns that panel's child count.
    return panels.getFirst().getChildren().length;
  }

  public void checkChildCount(int expected) {
    // Checks every registered panel and uses its stored name as the failure message.
    for (CardPanel panel : panels) {
      Assertions.assertTrue(expected == panel.getChildren().length, (String)panel.getData("name"));
    }
  }

  public void addListener(ChangeListener2 listener) {
    listeners.addListener(listener);
  }

  public boolean isStandardLayout() {
    return standardLayout;
  }

  public void setStandardLayout(boolean value) {
    if (!layoutActionsEnabled) {
      return;
    }

    // An unchanged value returns early, so there is no save, no apply and no listener call.
    if (value == standardLayout) {
      return;
    }

    // Saves under the outgoing layout's keys before the flag flips, so each layout keeps its own
    // split; switching from true to false writes the keys ending in 1, then reads those ending in
    // 2.
    saveSplitWeights();

    standardLayout = value;
    applySplitWeights();
  }

  public void saveSplitWeights() {
    if (!layoutActionsEnabled) {
      return;
    }

    // Stores the active layout so the next constructor call restores it.
    layoutSettings.putBoolean("std.layout.layout1", standardLayout);

    // For example, standardLayout true gives the keys std.layout.changesSplitWeight1Top and
    // std.layout.changesSplitWeight1Bottom.
    String prefix = "std.layout.changesSplitWeight" + (standardLayout ? "1" : "2");
    int[] weights = changesSash.getWeights();
    layoutSettings.putInt(prefix + "Top", weights[0]);
    layoutSettings.putInt(prefix + "Bottom", weights[1]);
  }

  private void applySplitWeights() {
    if (!layoutActionsEnabled) {
      return;
    }

    String prefix = "std.layout.changesSplitWeight" + (standardLayout ? "1" : "2");
    // A missing key defaults to 1, so with no stored values the split is even.
    changesSash.setWeights(new int[]{
        layoutSettings.getInt(prefix + "Top", 1),
        layoutSettings.getInt(prefix + "Bottom", 1)
    });
    changesSash.layout(false);

    // Fires after the sash already has its new weights.
    listeners.fireChanged(this);
  }

  private CardPanel createPanel(String name, Composite parent) {
    CardPanel panel = new CardPanel(parent);
    // This name is the message checkChildCount reports for the panel.
    panel.setData("name", name);
    panels.add(panel);

    return panel;
  }

  private boolean replaceControl(Control content, CardPanel dst) {
    // Compares by identity: when the content is already showing, returns false so setActiveView
    // can skip the layout pass.
    if (dst.getCurrentCard() == content) return false;
    dst.showCard(content);
    return true;
  }

  private static void layoutColumns(PanelBuilder columns, Control bottom, boolean top, Composite parent) {
    GridBuilder grid = GridBuilder.create(parent);

    if (top) {
      // Only the working-tree column gets a top margin: the dialog minimum height scaled by the
      // parent's DPI factor.
      grid.setTopMargin(DialogMetrics.getDefaults().getMinHeight() * WidgetUtils.getDpiFactorOf(parent));
    }

    // The row is read before the column strip is added; the bottom control then goes at row + 1,
    // beneath the strip.
    int row = grid.getRow();

    grid.addCell(columns.getControl(), grid.fillHorizontal(), grid.addFillColumn());
    grid.grabRow();

    grid.addSpanningCell(bottom, grid.fillBoth(), 0, 1, row + 1);
  }
}
