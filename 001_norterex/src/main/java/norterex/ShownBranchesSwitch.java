/*
 * Dialog that lets the user pick which branches the Log graph shows, and that also serves as the
 * filter for them. The constructor registers the dialog as the FilterDelegate's filter. From then
 * on, every visibility query and state change is answered from the AnchorTracker, but only after
 * the tracker reports itself loaded. Until then, commits and refs are hidden, ref flags are null
 * and applied state is dropped.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ShownBranchesSwitch extends StandardDialog implements Filter {
  private final AnchorTracker  owner;
  private final FilterDelegate selection;

  protected ShownBranchesSwitch( final @NotNull AnchorTracker owner, final @NotNull FilterDelegate selection, final @NotNull ShellScope scope) {
    super(268437616, "sgLogGraphRootSwitch", "Select shown branches", "Select the branches for which to show commits in the graph.", null, scope);

    this.owner = owner;
    this.selection = selection;
    selection.setFilter(this);
    setTitle("Select Branches");
  }

  @Override
  public boolean isCommitVisible(final @NotNull NamedRef node) {
    return owner.isLoaded() && owner.containsAnchor(node);
  }

  @Override
  @Nullable
  public Boolean getRefFlag(final @NotNull NodeRef ref) {
    if (!owner.isLoaded()) {
      return null;
    }

    return owner.getState(ref);
  }

  @Override
  public boolean isRefVisible(final @NotNull NodeRef ref) {
    return owner.isLoaded() && owner.isPartial(ref);
  }

  @Override
  public final void applyState(final @NotNull FilterState state) {
    if (!owner.isLoaded()) {
      return;
    }
    owner.applyChanges(state);
  }

  @Override
  protected final void populate(final @NotNull ButtonPanel buttons) {
    // The only button added is a cancel-kind close action, which is also made the default button.
    setDefaultButton(buttons.addButton(new CloseAction2(this, UiStrings.closeLabel(), -1), ButtonKind.CANCEL));
  }

  @Override
  protected final void updateButtons(final boolean contentsValid) {
  }

  protected final FilterDelegate getSelection() {
    return selection;
  }
}
