package norterex;

import java.awt.event.KeyEvent;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copy action bound to the platform's primary modifier plus C that puts the display names of the
 * selected refs and branch refs, then the annotation strings, on the clipboard, one per line.
 * Enablement and visibility share isCopyableRefs, and perform rebuilds the text from the adapter's
 * current selection.
 */
public final class CopyRefsAction extends AbstractRepositoryItem
{
  public static final ControlLayout copyIcon = ControlLayout.of(ShortcutKeys.primaryModifier, KeyEvent.VK_C);

  public static boolean isCopyableRefs(final @NotNull BranchesViewSelection node)
  {
    // Any selected tag ref (or stash, which the selection keeps in the same list) disables copying
    // outright, even alongside other refs.
    if (node.hasTagRefs())
      return false;

    return node.hasRefs() || node.hasAnyBranchRef() || node.hasAnnotations();
  }

  public static @NotNull String buildRefsText(final BranchesViewSelection node)
  {
    final StringBuilder sb = new StringBuilder();

    appendRefNames(sb, node.getRefs());
    appendRefNames(sb, node.getBranchRefs());

    for (final String name : (List<String>) node.getAnnotations())
    {
      appendSeparator(sb);
      sb.append(name);
    }

    return sb.toString();
  }

  public CopyRefsAction(final BranchNode3 adapter, final ActionContext2 context, final ActionOptions options)
  {
    super(adapter, context, options);

    // Title and shortcut are set through super because this class's own overrides discard later
    // calls, keeping the label and binding fixed.
    super.setTitle("Copy");
    super.setShortcut(copyIcon);

    initialize();
  }

  @Override
  public void setTitle(final String title)
  {
    // ignore
  }

  @Override
  public void setShortcut(final @Nullable ControlLayout shortcut)
  {
    // ignore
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
    return isCopyableRefs(getSelectedRefs(adapter));
  }

  @Override
  protected boolean isVisible(final @NotNull Object model)
  {
    final BranchNode3 adapter = (BranchNode3) model;
    return isEnabled(adapter);
  }

  @Override
  protected void perform(final @NotNull Object model)
  {
    final BranchNode3 adapter = (BranchNode3) model;
    final String value = buildRefsText(getSelectedRefs(adapter));

    options.copyToClipboard(value);
  }

  private @NotNull BranchesViewSelection getSelectedRefs(final @NotNull BranchNode3 adapter)
  {
    return adapter.getBranchNode(true);
  }

  private static void appendRefNames(final StringBuilder sb, final List refs)
  {
    for (final BranchNode r : (List<BranchNode>) refs)
    {
      appendSeparator(sb);
      sb.append(r.getState().getDisplayName());
    }
  }

  private static void appendSeparator(final StringBuilder sb)
  {
    // A newline goes only between entries, so two refs "a" and "b" give "a\nb" with no trailing
    // newline.
    if (sb.length() > 0)
      sb.append("\n");
  }
}
