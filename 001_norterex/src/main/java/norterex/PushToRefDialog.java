/*
 * A dialog that pushes one or more branches or tags to a chosen remote. A selector is shown only
 * when several remotes are offered. The ref editor appears only for a single non-tag source, and a
 * force checkbox appears on request. The active listener starts as the no-op one and becomes the
 * ref editor once its pane exists. This choice decides whether tracking is confirmed, which
 * explicit targets are used and what state is saved on close. On confirm, performPush builds a
 * PushRequests that getPushTask then returns.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PushToRefDialog extends ConfigurableDialog {

  private final NoOpPushTargetListener noOpListener = new NoOpPushTargetListener();
  private final RepositoryInfo repositoryContext;
  private final List<RemoteRefs> selectedItems;
  private final PushTargetModel targetModel;
  private final boolean showRefOptions;
  private final PushTargetEditor targetEditor;
  private final List<CommitRef3> branches;
  @NotNull private final OptionStore remotes;
  private ChoiceField commitSelector;
  /**
   * Starts as the no-op listener, so without a ref editor, tracking counts as selected and no
   * explicit targets are resolved.
   */
  private PushTargetListener activeListener = noOpListener;
  private CardPanel pane;
  private Control targetControl;
  private Control defaultControl;
  private CheckBoxField forceOptions;
  private PushRequests pushTask;

  public PushToRefDialog(
      @NotNull List<RemoteRefs> selectedItems,
      @NotNull List<CommitRef3> branches,
      @NotNull RepositoryInfo repositoryContext,
      @NotNull PushTargetModel targetModel,
      boolean showRefOptions,
      @NotNull OptionStore remotes,
      @NotNull ShellScope parentWindow) {
    // The headline names the remote URL and branch only when each list has exactly one element;
    // otherwise null is passed for that part.
    super(
        268437600,
        "sgPushToRef",
        PushStrings.describePush(
            selectedItems.size() == 1 ? selectedItems.getFirst().getUrl() : null,
            branches.size() == 1 ? branches.getFirst().getDisplayName() : null),
        PushStrings.getTargetRepositoryHint(),
        Icons.getPushImage(),
        parentWindow
    );
    // At least one remote must be offered.
    Assertions.assertTrue(selectedItems.size() >= 1);

    updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);

    this.branches = branches;
    this.repositoryContext = repositoryContext;
    this.selectedItems = selectedItems;
    this.targetModel = targetModel;
    this.showRefOptions = showRefOptions;
    this.remotes = remotes;
    targetEditor = new PushTargetEditor(targetModel, this);

    setTitle(PushStrings.getPushToName());
    getLogger().setText(PushStrings.getPushActionName());
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    if (selectedItems.size() > 1) {
      commitSelector = RemoteRefUtil.createTree(PushStrings.getTargetRepositoryLabel(), panel);

      // The selector's initial entry is based on the single pushed branch, or on the repository
      // head when several branches are pushed.
      CommitRef3 sourceRef = branches.size() == 1 ? branches.get(0) : repositoryContext.getHead();
      RemoteRefUtil.selectHead(commitSelector, sourceRef, repositoryContext, selectedItems);

      commitSelector.addListener(se -> updateActiveListener());
      commitSelector.addListener(uiTracker);
    } else {
      commitSelector = null;
    }

    // The pane holds two cards, the editor and an empty panel; updateActiveListener decides which
    // one is visible.
    if (canShowRefEditor()) {
      pane = new CardPanel(panel);
      targetControl = targetEditor.createControl(uiTracker, getEditorRegistrar(), pane);
      defaultControl = WidgetFactory.createPanel(pane);
    }

    if (showRefOptions) {
      forceOptions = PushToRemoteAction.createResetCheckBox(panel, remotes, getParentSource());
      forceOptions.bind(uiTracker);
    }

    // Must run after the pane is created, otherwise the no-op listener stays active and the editor
    // is never shown or consulted.
    updateActiveListener();

    GridBuilder grid = GridBuilder.create(panel);
    grid.startRow();
    grid.endRow();
    grid.startColumns();

    if (commitSelector != null) {
      grid.add(commitSelector.getModel(), grid.labelColumn(), 0);
      grid.skipRow();
    }

    if (pane != null) {
      grid.addFullWidth(pane, grid.labelColumn(), 0);

      if (forceOptions != null) {
        grid.nextRow();
      }
    }

    if (forceOptions != null) {
      grid.add(forceOptions, grid.labelColumn(), 0, 1, 3);
    }
    grid.expandHorizontal();

    return panel;
  }

  @Override
  protected void setInitialFocus() {
    super.setInitialFocus();
    // Loaded only after focus setup, so the active listener, not the no-op one, fills its widgets
    // from the model.
    activeListener.loadFromModel();
  }

  @Override
  protected void focusFirstControl() {
    if (commitSelector != null) {
      commitSelector.refresh();
    }
  }

  @Override
  protected void hasChildShells() {
    TrackingConfigurator trackingConfigurator = new TrackingConfigurator(repositoryContext.getGitRepo());
    RemoteRefs remoteRef;
    if (commitSelector != null) {
      remoteRef = (RemoteRefs) commitSelector.getSelectedItem();
    } else {
      remoteRef = this.selectedItems.getFirst();
    }

    if (!activeListener.isTrackingSelected()) {
      performPush(trackingConfigurator, remoteRef);
    } else {
      trackingConfigurator.confirmTracking(this.branches, remoteRef.getRemote(), targetModel, getParentSource(), () -> performPush(trackingConfigurator, remoteRef));
    }
  }

  @Override
  protected void disposeShell(int returnCode) {
    // Saving happens on every close, so the custom-ref choice persists even when the dialog is
    // cancelled.
    activeListener.saveToModel(targetModel);
    super.disposeShell(returnCode);
  }

  /**
   * Holds a value only after performPush has run for a confirmed dialog.
   */
  @NotNull
  public PushRequests getPushTask() {
    PushRequests result = this.pushTask;
    return result;
  }

  boolean isActiveListener(PushTargetListener listener) {
    return activeListener == listener;
  }

  private void performPush(TrackingConfigurator trackingConfigurator, @NotNull RemoteRefs remoteRef) {
    // The tracking flag for the ref map comes from the configurator's state after any
    // confirmation.
    boolean configureTracking = trackingConfigurator.isTrackingDismissed();
    PushRefMapBuilder pushRefsBuilder = new PushRefMapBuilder();
    boolean allTags = true;
    // Each source gets an explicit target if the listener gives one. Otherwise a branch-like
    // source is resolved by the push dispatcher, and anything else, such as a tag, is added
    // unresolved.
    for (CommitRef3 sourceRef : this.branches) {
      RefSpec target = activeListener.resolveTarget(sourceRef);

      if (target != null) {
        pushRefsBuilder.addTarget(sourceRef, target);
      } else if (sourceRef.isBranchLike()) {
        PushDispatcher.pushRef(sourceRef, repositoryContext.getGitRepo(), pushRefsBuilder);
      } else {
        pushRefsBuilder.addUnresolved(sourceRef);
      }

      // allTags stays true only if every source is a tag, and also when there are no sources.
      allTags &= sourceRef.isTag();
    }

    PushMode pushMode;
    // Example: two tags with the force box checked give overwrite, and a branch plus a tag give
    // withLease. An unchecked or absent box always gives off.
    if (isForceWithLease()) {
      pushMode = allTags ? PushMode.overwrite : PushMode.withLease;
    } else {
      pushMode = PushMode.off;
    }

    pushTask = new PushRequests(null);
    pushTask.addRequest(new PushOptions(
        this.repositoryContext,
        remoteRef.getRemote(),
        pushRefsBuilder.build(configureTracking),
        pushMode,
        targetModel.isUpstreamAllowed()));

    // The request is stored before the base confirm handling runs, so getPushTask is already set
    // at that point.
    super.hasChildShells();
  }

  private boolean isForceWithLease() {
    return forceOptions != null && forceOptions.isChecked();
  }

  /**
   * The editor is offered only for exactly one pushed source that is not a tag, with at least one
   * remote offered.
   */
  private boolean canShowRefEditor() {
    if (branches.size() != 1) {
      return false;
    }

    if (selectedItems.isEmpty()) {
      return false;
    }

    CommitRef3 source = branches.iterator().next();
    return !source.isTag();
  }

  /**
   * Returns early when no ref editor was built, keeping the no-op listener and its tracking
   * behaviour.
   */
  private void updateActiveListener() {
    if (pane == null) {
      return;
    }

    PushTargetListener newListener;
    newListener = targetEditor;

    activeListener = newListener;

    if (activeListener == noOpListener) {
      pane.showCard(defaultControl);
    } else {
      pane.showCard(targetControl);
    }
  }
}
