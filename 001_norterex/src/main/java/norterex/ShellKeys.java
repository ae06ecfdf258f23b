/*
 * Stores a string key for each SWT Shell, built from the window kind, its caption, class name and
 * identity tag. A WeakHashMap holds the keys, so they do not keep shells alive. Dialog keys are
 * prefixed with their parent shell's key and ">", so registering parents first gives nested paths.
 */
package norterex;

import java.util.WeakHashMap;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShellKeys {

  private final static WeakHashMap keys = new WeakHashMap();

  @Nullable
  public static String getKey(@NotNull Shell shell) {
    return (String)keys.get(shell);
  }

  public static void registerDialog(final String caption, final BaseDialog dlg,
                                    Shell shell) {
    StringBuilder sb = new StringBuilder();

    // If the parent has no key, this dialog shell's own toString() is used as the prefix.
    Shell parent = (Shell)shell.getParent();
    if (parent != null) {
      String parentKey = (String)keys.get(parent);
      sb.append((parentKey != null) ? parentKey : shell.toString()).append(">");
    }

    sb.append("dlg\"").append(caption).append("\"")
      .append(dlg.getClass().getName())
      .append(DebugFlags.identityTag(shell));

    keys.put(shell, sb.toString());
  }

  public static void registerWindow(@Nullable String caption, BaseWindow wnd,
                                    Shell shell) {
    StringBuilder sb = new StringBuilder();

    sb.append("wnd\"").append(caption).append("\"")
      .append(wnd.getClass().getName())
      .append(DebugFlags.identityTag(shell));

    keys.put(shell, sb.toString());
  }

  public static void register(final String name, Shell shell) {
    keys.put(shell, name + DebugFlags.identityTag(shell));
  }

}
