package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base for actions that copy text derived from the selection to the clipboard.
 */
abstract class AbstractCopyAction2 extends PathActionBase {
  public static Action createCopyHashAction(TreeSelection2 selection) {
    return new CopyHashAction(selection);
  }

  public static Action createCopyNameAction(TreeSelection2 selection) {
    return new CopyCommitIdAction(selection);
  }

  /**
   * The factory names here do not match the classes they create, so callers should go by the class
   * that is returned.
   */
  public static Action createCopyPathAction(TreeSelection2 selection) {
    return new CopyTagNameAction(selection);
  }

  public static Action createCopyTagAction(TreeSelection2 selection) {
    return new CopyBranchNameAction2(selection);
  }

  public static Action createCopyRevisionAction(@NotNull TreeSelection2 selection) {
    return new CopyPathAction3(selection);
  }

  public static Action createCopyMessageAction(@NotNull TreeSelection2 selection) {
    return new CopyRevisionAction(selection);
  }

  AbstractCopyAction2(@NotNull TreeSelection2 selection) {
    super(selection);

    init();
  }

  protected final void copyText(@NotNull TreeSelection2 selection) {
    DisplayManager.copyToClipboard(buildText(selection));
  }

  protected abstract String buildText(TreeSelection2 selection);

  @Override
  protected final boolean allowsConcurrentCommands() {
    return true;
  }

  @NotNull private static BranchNode2 getBranchNode(@NotNull TreeSelection2 selection) {
    return selection.getBranchNode(true);
  }

  @NotNull
  static List getRefNodeInfos(@NotNull TreeSelection2 selection) {
    return selection.collectRefNodes(true, true);
  }

  @Override protected void run(@NotNull Object o) {
    copyText((TreeSelection2) o);
  }

}
