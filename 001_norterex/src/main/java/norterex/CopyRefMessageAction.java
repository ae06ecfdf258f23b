/*
 * Menu action that copies a message to the clipboard: the tag message of the selected branch ref,
 * or the message of a selected stash held in the tag slot of the selection. The static checks
 * decide visibility and enablement from the BranchesViewSelection returned by the adapter, and
 * perform reuses getRefName on that same selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CopyRefMessageAction extends AbstractRepositoryItem
{
  public static boolean isSingleNamedRef(final @NotNull BranchesViewSelection commit)
  {
    final BranchNode ref = commit.firstBranchRef();
    final StashEntry stash = commit.firstTagRef();

    // Exactly one of the two must be present; a branch ref without a tag message leaves nothing to
    // copy, so the action is disabled.
    if (ref != null && stash == null)
      return ref.getTagMessage() != null;

    if (ref == null && stash != null)
      return true;

    return false;
  }

  public static boolean hasBranchOrTagRefs(final @NotNull BranchesViewSelection commit)
  {
    return commit.hasAnyBranchRef() || commit.hasTagRefs();
  }

  /**
   * Checks in the same order as isSingleNamedRef: the branch ref's tag message, then the message
   * of the stash in the tag slot, else "".
   */
  public static @NotNull String getRefName(final BranchesViewSelection node)
  {
    final BranchNode ref = node.firstBranchRef();

    if (ref != null)
    {
      final String tagMsg = ref.getTagMessage();

      if (tagMsg != null)
        return tagMsg;
    }

    final StashEntry stash = node.firstTagRef();

    if (stash != null)
      return stash.getMessage();

    return "";
  }

  public CopyRefMessageAction(final BranchNode3 adapter, final ActionContext2 context, final ActionOptions options)
  {
    super(adapter, context, options);

    initialize();
  }

  @Override
  protected boolean allowsMultiple()
  {
    return true;
  }

  @Override
  protected boolean isEnabled(final @NotNull CommandAwareComponent model)
  {
    final BranchNode3 adapter = (BranchNode3) model;
    return isSingleNamedRef(getSelectedRefs(adapter));
  }

  @Override
  protected boolean isVisible(final @NotNull Object model)
  {
    final BranchNode3 adapter = (BranchNode3) model;
    // Visibility is looser than enablement: any branch or tag ref shows the item, even when
    // isSingleNamedRef rejects the selection and it stays disabled.
    return hasBranchOrTagRefs(getSelectedRefs(adapter));
  }

  @Override
  protected void perform(final @NotNull Object model)
  {
    final BranchNode3 adapter = (BranchNode3) model;
    final String value = getRefName(getSelectedRefs(adapter));

    options.copyToClipboard(value);
  }

  private @NotNull BranchesViewSelection getSelectedRefs(final @NotNull BranchNode3 adapter)
  {
    return adapter.getBranchNode(true);
  }
}
