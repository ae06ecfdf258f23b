/*
 * Decides how History operations treat commits that cannot be modified. The behaviour depends on a
 * boolean property: when it is on, canApply disables operations for labelled selections. When it
 * is off, canApply always allows them and warnIfUnmodifiable explains the refusal later. The
 * selection's label is the reason a commit cannot be modified; null means it can be.
 */
package norterex;

import java.util.function.Consumer;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public class UnmodifiableCommits
{
  private static final @NotNull BooleanProperty unmodifiableProperty = new UnmodifiableCommitsProperty();

  /**
   * With the property off this returns true even for unmodifiable commits, so the menu entry stays
   * enabled.
   */
  public static boolean canApply (final @NotNull CommitSelectionProvider commitSource)
  {
    if (!unmodifiableProperty.getValueSynchronized())
      return true;
    return commitSource.getLabel() == null;
  }

  /**
   * Returns true when the selection has no label; otherwise it shows a warning and returns false.
   */
  public static boolean warnIfUnmodifiable (final @NotNull String title,
    final @NotNull CommitSelectionProvider commitSource,
    final @NotNull ShellScope shellScope)
  {
    final String reason = commitSource.getLabel();
    if (reason == null)
      return true;

    // The dialog is posted for later display, so this method returns before the user sees it.
    DisplayManager.asyncExec (() ->
    {
      MessageDialog2 messageDialog = MessageDialog2.warn (
        "sgHistoryCommitCantBeModified", title,
        "At least one selected commit can't be modified.",
        reason,
        false,
        shellScope,
        true,
        new ComponentKind[0]);
      messageDialog.setCallback ((Consumer<ValueSink>) (ValueSink sink) -> sink.getLogger (
        "In the Preferences, you can configure Low-Level Property '" + unmodifiableProperty.getKey()
          + "' to have inapplicable operations showing up as disabled menu items immediately."));
      messageDialog.setCallback (OptionHandler.NO_OP);
    });

    // Callers stop the operation on false.
    return false;
  }
}
