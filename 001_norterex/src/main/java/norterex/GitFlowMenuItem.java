/*
 * A single action that stands for one of several Git-Flow actions at a time. On each context
 * change it picks the item to show, using a fixed priority over the repository state and the
 * items' enabled flags, and copies that item's text and image. Enabling and running are then
 * delegated to the chosen item. The drop-down menu lists the items in a fixed order and hides some
 * of them while the configuration is incomplete.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public final class GitFlowMenuItem extends Action implements ContextListener, RunnableHost {

  private final RepositoryActionContext context;
  private final Action defaultItem;
  private final Action startItem;
  private final Action finishItem;
  private final Action releaseItem;
  private final Action hotfixItem;
  private final Action mergeItem;
  private final Action finishReleaseItem;
  private final Action pushItem;
  private final Action pullItem;

  /**
   * Never null: the constructor sets it to the default item before registering as a listener, so
   * isEnabled and execute always have an item to delegate to.
   */
  private Action currentItem;

  public GitFlowMenuItem(
      @NotNull final ListModelBase model,
      @NotNull final Action defaultItem,
      @NotNull final Action startItem,
      @NotNull final Action finishItem,
      @NotNull final Action releaseItem,
      @NotNull final Action hotfixItem,
      @NotNull final Action mergeItem,
      @NotNull final Action finishReleaseItem,
      @NotNull final Action pushItem,
      @NotNull final Action pullItem
  ) {
    super();

    // The cast assumes the model is always a RepositoryActionContext; any other model fails here with
    // ClassCastException.
    this.context = (RepositoryActionContext) model;
    this.defaultItem = defaultItem;
    this.startItem = startItem;
    this.finishItem = finishItem;
    this.releaseItem = releaseItem;
    this.hotfixItem = hotfixItem;
    this.mergeItem = mergeItem;
    this.finishReleaseItem = finishReleaseItem;
    this.pushItem = pushItem;
    this.pullItem = pullItem;

    setCurrentItem(defaultItem);

    model.addListener(this);
  }

  /**
   * @noinspection OverlyComplexMethod, OverlyComplexBooleanExpression, SimplifiableIfStatement
   */
  public static boolean isSyncRequired(
      @NotNull final GitFlowConfig flowConfig,
      final CommitRef3 branch,
      final BranchStateSnapshot state
  ) {
    if (!flowConfig.isFeature(branch)) {
      return false;
    }

    if (state == null) {
      return false;
    }

    final DivergenceState upstream = state.getUpstreamState();
    if (upstream == null) {
      return false;
    }

    final DivergenceState other = state.getOtherState();
    final DivergenceState push = state.getPushState();

    // Equal to or ahead of upstream: a sync is needed only when the other state is behind or
    // diverged and the push state is behind or diverged; for example, upstream ahead, other behind
    // and push equal gives false.
    if (upstream == DivergenceState.equal || upstream == DivergenceState.ahead) {
      if (other == null || other == DivergenceState.equal || other == DivergenceState.ahead) {
        return false;
      }

      return push == DivergenceState.behind
          || push == DivergenceState.diverged;
    }

    // Being behind upstream, or diverged from it as asserted next, always requires a sync.
    if (upstream == DivergenceState.behind) {
      return true;
    }

    Assertions.assertTrue(upstream == DivergenceState.diverged);
    return true;
  }

  @Override
  public void contextChanged() {
    final Action selected = pickCurrentItem();
    // A null pick keeps the previous item, but the state is refreshed either way.
    if (selected != null && selected != currentItem) {
      setCurrentItem(selected);
    }
    refreshState();
  }

  @Override
  protected boolean isEnabled() {
    return currentItem.isEnabled();
  }

  @Override
  protected void execute() {
    currentItem.run();
  }

  /**
   * Outside changes to text and image are ignored; only setCurrentItem changes them, through the
   * superclass.
   */
  @Override
  public void setImage(@Nullable final Image image) {
  }

  @Override
  public void setText(final String s) {
  }

  @Override
  public void fillMenu(@NotNull final MenuBuilder menu) {
    menu.add(finishItem);
    menu.add(mergeItem);
    menu.add(startItem);

    // Items other than finish, merge, start and default appear only when shouldShowFinishItems is
    // true.
    if (shouldShowFinishItems()) {
      menu.markSeparatorNeeded();
      menu.add(hotfixItem);
      menu.add(releaseItem);
      menu.markSeparatorNeeded();
      menu.add(pushItem);
      menu.add(finishReleaseItem);
      menu.markSeparatorNeeded();
      menu.add(pullItem);
    }

    {
      menu.markSeparatorNeeded();
      menu.add(defaultItem);
    }
  }

  /**
   * Returns false if the repository's Git-Flow configuration is incomplete.
   */
  private boolean shouldShowFinishItems() {
    final RepositoryInfo repository = context.getRepository();
    if (repository == null) {
      // A missing repository or configuration still shows every item; only an incomplete
      // configuration hides them.
      return true;
    }
    final GitFlowConfig flowConfig = repository.getFlowConfig();
    return flowConfig == null || !flowConfig.isIncomplete();
  }

  private void setCurrentItem(@NotNull final Action item) {
    currentItem = item;

    String text = item.getText();
    // Items without their own text or image fall back to fixed labels and icons: the
    // finish-release ones for finishReleaseItem and the configure ones for any other item.
    if (text == null) {
      if (item == finishReleaseItem) {
        text = "Finish Release.";
      } else {
        text = "Configure Git-Flow.";
      }
    }

    Image image = item.getImage();
    if (image == null) {
      if (item == finishReleaseItem) {
        image = Icons.getFeatureFinishImage();
      } else {
        image = Icons.getFlowConfigureImage();
      }
    }

    super.setImage(image);
    super.setText(text);
  }

  //
  // State policy
  //

  @Nullable
  private Action pickCurrentItem() {
    final RepositoryInfo repository = context.getRepository();
    if (repository == null) {
      return null;
    }

    // Without a configuration only the default item can be chosen, and only when it is enabled.
    final GitFlowConfig flowConfig = repository.getFlowConfig();
    if (flowConfig == null) {
      return defaultItem.isEnabled() ? defaultItem : null;
    }

    final BranchNode branch = context.getBranchNode().firstRef();
    // The merge item wins when the first branch ref passes isUpToDate and merging is enabled;
    // otherwise the search continues with start, release and finish release.
    if (branch != null && isUpToDate(branch, flowConfig)) {
      if (mergeItem.isEnabled()) {
        return mergeItem;
      }
    }

    if (startItem.isEnabled()) {
      return startItem;
    }

    if (releaseItem.isEnabled()) {
      return releaseItem;
    }

    if (finishReleaseItem.isEnabled()) {
      return finishReleaseItem;
    }

    final CommitRef3 head = repository.getHead();
    // A head on master chooses the hotfix item and a head on develop chooses the finish item, in
    // both cases without checking whether the item is enabled.
    if (head != null) {
      if (flowConfig.isMaster(head, false)) {
        return hotfixItem;
      }

      if (flowConfig.isDevelop(head, false)) {
        return finishItem;
      }
    }

    if (finishItem.isEnabled()) {
      return finishItem;
    }

    if (defaultItem.isEnabled()) {
      return defaultItem;
    }

    return null;
  }

  private static boolean isUpToDate(
      @NotNull final BranchNode branch,
      @NotNull final GitFlowConfig flowConfig
  ) {
    return isSyncRequired(flowConfig, branch.getState(), branch.getBasedOn());
  }
}
