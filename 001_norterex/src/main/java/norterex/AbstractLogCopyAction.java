/*
 * Groups the log window's clipboard copy actions. Static factory methods each build one concrete
 * copy action for a selection. Every subclass supplies buildText, which turns the selection into
 * the text that copyText hands to DisplayManager.copyToClipboard. execute casts the incoming
 * object to a LogWindowSelection and goes through copyText, so subclasses only decide the text and
 * when the action applies. The nested ref action switches between names and messages on one flag.
 * It delegates each test and text to CopyRefsAction or CopyRefMessageAction, while the two nested
 * commit actions reuse CopyMessageAction's per-commit loop.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class AbstractLogCopyAction extends PathActionBase {
  public static Action createCopyHashAction(LogWindowSelection selection) {
    return new CopyFullIdAction(selection);
  }

  public static Action createCopyCommitIdAction(LogWindowSelection selection) {
    return new CopyCommitIdAction(selection);
  }

  public static Action createCopyPathAction(LogWindowSelection selection) {
    return new CopyEntryPathAction(selection);
  }

  public static Action createCopyEntryNameAction(LogWindowSelection selection) {
    return new CopyEntryNameAction(selection);
  }

  public static Action createCopyRelativePathAction(@NotNull LogWindowSelection selection) {
    return new CopyEntryRelativePathAction(selection);
  }

  public static Action createCopyMessageAction(@NotNull LogWindowSelection selection) {
    return new CopyCommitMessageAction(selection);
  }

  /**
   * The Branches view's Copy ID, or with message its Copy Message, of its selected refs, as the working tree window's
   * CopyRefsAction and CopyRefMessageAction on its own.
   */
  public static Action createCopyRefsAction(@NotNull LogWindowSelection selection, boolean message) {
    return new CopyRefsNameAction(selection, message);
  }

  AbstractLogCopyAction(@NotNull LogWindowSelection selection) {
    super(selection);

    init();
  }

  protected final void copyText(@NotNull LogWindowSelection selection) {
    DisplayManager.copyToClipboard(buildText(selection));
  }

  protected abstract String buildText(LogWindowSelection selection);

  @Override
  protected final boolean allowsConcurrentCommands() {
    return true;
  }

  @NotNull private static BranchesViewSelection getBranchNode(@NotNull LogWindowSelection selection) {
    // Used by all three overrides of the nested ref action, so each reads the Branches view
    // selection the same way.
    return selection.getBranchNode(true);
  }

  @NotNull
  static List getRefNodeInfos(@NotNull LogWindowSelection selection) {
    // Returns the raw list that CopyMessageAction iterates as RefNodeInfo entries; its size alone
    // decides whether those actions are enabled.
    return selection.getCommits(true, true);
  }

  @Override protected void execute(@NotNull Object o) {
    copyText((LogWindowSelection) o);
  }

  /**
   * Copies the selected refs' names, one a line, or the message of the single selected annotated tag.
   */
  private static final class CopyRefsNameAction extends AbstractLogCopyAction {
    private final boolean message;

    CopyRefsNameAction(@NotNull LogWindowSelection selection, boolean message) {
      super(selection);
      // The flag is set before this second init call. During the superclass constructor's init it
      // still holds Java's default false.
      this.message = message;
      init();
    }

    @Override protected boolean doAccept(@NotNull CommandAwareComponent selection) {
      BranchesViewSelection refs = getBranchNode((LogWindowSelection) selection);
      // In message mode, enabling asks isSingleNamedRef while isAvailable asks hasBranchOrTagRefs,
      // so the action can be available yet disabled. In id mode both use isCopyableRefs.
      return message ? CopyRefMessageAction.isSingleNamedRef(refs) : CopyRefsAction.isCopyableRefs(refs);
    }

    @Override protected boolean isAvailable(@NotNull Object selection) {
      BranchesViewSelection refs = getBranchNode((LogWindowSelection) selection);
      return message ? CopyRefMessageAction.hasBranchOrTagRefs(refs) : CopyRefsAction.isCopyableRefs(refs);
    }

    @Override protected String buildText(LogWindowSelection selection) {
      // The branch selection is read again at copy time rather than kept, so the text reflects the
      // refs selected when the command runs.
      return message ? CopyRefMessageAction.getRefName(getBranchNode(selection)) : CopyRefsAction.buildRefsText(getBranchNode(selection));
    }
  }

  /**
   * Copies the full 40-digit id of each selected commit, whatever the id display setting is.
   */
  private static final class CopyFullIdAction extends CopyMessageAction {
    CopyFullIdAction(@NotNull LogWindowSelection selection) {
      super(selection);
    }

    @NotNull @Override protected String buildText(RefNodeInfo refNodeInfo) {
      // CopyMessageAction's loop skips entries without a commit id before calling here, so the
      // check holds for calls from that loop.
      return Assertions.requireNotNull(refNodeInfo.getCommitId()).toHexString();
    }
  }

  /**
   * Copies the message of each selected commit; a commit without loaded details copies as empty.
   */
  private static final class CopyCommitMessageAction extends CopyMessageAction {
    CopyCommitMessageAction(@NotNull LogWindowSelection selection) {
      super(selection);
    }

    @NotNull @Override protected String buildText(RefNodeInfo refNodeInfo) {
      String message = refNodeInfo.getLabel();
      // A null label becomes an empty string. CopyMessageAction's separator rule then adds no
      // blank line for that commit.
      return message != null ? message : "";
    }
  }

}
