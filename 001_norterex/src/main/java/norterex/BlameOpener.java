/*
 * Offers a blame action on repository tree nodes and opens the blame window for them. The static
 * checks decide visibility (a single entry with no status of its own) and enablement (additionally
 * an unchanged, modified or conflicted index state). perform takes the node's first annotation and
 * the line the compare view currently shows. blame then opens a prepared window, or shows the
 * registration dialog when no window can be made.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameOpener extends AbstractRepositoryItem
{
  private static final Set SUPPORTED_TYPES = IndexStatus.setOf(IndexStatus.UNCHANGED, IndexStatus.MODIFIED, IndexStatus.CONFLICTED);

  private final ChangesCompareView positions;
  private final BlameHost host;

  /**
   * Blame is offered only for a single entry without its own status whose index state is unchanged,
   * modified or conflicted; a file missing from the working tree keeps its unchanged index state.
   */
  public static boolean isBlameableNode(EntryCollection node)
  {
    DetailedEntry single = node.single();
    return (single != null)
      && (single.getStatus() == null)
      && (node.hasAnyIndexStatus(SUPPORTED_TYPES));
  }

  /**
   * Visibility needs only the single-entry, no-status part of the blameable test, so an entry can
   * be shown yet disabled when its index state is outside SUPPORTED_TYPES.
   */
  public static boolean isTopLevelNode(EntryCollection node)
  {
    DetailedEntry single = node.single();
    return (single != null)
      && (single.getStatus() == null);
  }


  public static void blame(@NotNull TaskContext taskContext, @Nullable Integer line, @Nullable Sha1Digest revision, @NotNull BlameHost host, ShellScope shellScope)
  {
    DialogFrame frame = prepareBlame(taskContext, line, revision, host, shellScope);
    // A null frame means BlameView4.create found neither info nor extra on its build info
    // provider. In that case a fresh license manager backs the registration dialog instead of a
    // window.
    if(frame == null)
    {
      final DefaultUrlOpener urlOpener = new DefaultUrlOpener(host.getProxySettings(), shellScope);
      final RegisterDialog dialog = RegisterDialog.create(
        BlameView4.createLicenseManager(host, shellScope),
        urlOpener,
        host.getAppRestarter(),
        host.getExecutor(),
        host.getFrameManager(),
        shellScope
      );
      dialog.show(OptionHandler.NO_OP);
    }
    else
    {
      frame.open();
    }
  }

  @Nullable
  public static DialogFrame prepareBlame(@NotNull TaskContext taskContext, @Nullable Integer line, @Nullable Sha1Digest revision, @NotNull BlameHost host, @NotNull final ShellScope shellScope)
  {
    final BlameView4 dialog = BlameView4.create(host, shellScope);
    if(dialog == null)
    {
      return null;
    }

    // The file load is queued on the host executor, so the returned window can open before its
    // contents arrive.
    dialog.blameFile(taskContext.getLocation().getRootPath(), taskContext.getRefName(), revision, line);
    return dialog;
  }

  /********************************
   * NODE MANAGEMENT
   ********************************/

  public BlameOpener(
    @NotNull BranchNode3 node,
    @NotNull ActionContext2 context,
    @NotNull ActionOptions options,
    ChangesCompareView positions,
    @NotNull BlameHost host)
  {
    super(node, context, options);
    this.positions = positions;
    this.host = host;
    initialize();
  }

  protected boolean isBlameable(@NotNull BranchNode3 node)
  {
    return isBlameableNode(node.getEntries());
  }

  protected boolean isTopLevel(@NotNull BranchNode3 node)
  {
    return isTopLevelNode(node.getEntries());
  }

  protected void openBlameFor(@NotNull BranchNode3 node)
  {
    TaskContext taskContext = Assertions.requireNotNull(node.getEntries().getFirstAnnotation());
    // The blame starts at the working state: revision is passed as null, and the line is the one
    // the compare view shows for this task.
    blame(taskContext, positions.getVisibleLine(taskContext), null, host, context.getShellScope());
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent k)
  {
    // The casts rely on this item only receiving BranchNode3 instances; any other type throws
    // ClassCastException.
    return isBlameable((BranchNode3) k);
  }

  @Override
  protected boolean isVisible(@NotNull Object o)
  {
    return isTopLevel((BranchNode3) o);
  }

  @Override
  protected void perform(@NotNull Object o)
  {
    openBlameFor((BranchNode3) o);
  }
}
