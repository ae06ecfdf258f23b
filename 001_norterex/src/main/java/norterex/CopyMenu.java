/*
 * Builds Copy Selection menu entries from selected text, read from a stripe tree through a lambda
 * provider or from an editor through SideCopyMenu; the entry is disabled when
 * StringUtils.isNullOrEmpty reports the text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CopyMenu implements MenuItemProvider {
   public static void addCopyMenuItem(AbstractStripeTree tree, @NotNull MenuBuilder builder) {
      // A tree that is not ready gets no entry at all, whereas empty text still adds a disabled
      // one.
      if (!tree.isReady()) {
         return;
      }

      addCopyMenuItem(tree.getLines().getSelectedText(), builder);
   }

   public static MenuItemProvider menuFor(@NotNull AbstractStripeTree tree) {
      return (index, line, builder) -> addCopyMenuItem(tree, builder);
   }

   public static MenuItemProvider menuFor(@NotNull LineTextEditor editor) {
      return new SideCopyMenu(editor);
   }

   protected CopyMenu() {
   }

   protected abstract String getText();

   @Override
   public void createMenuItems(int index, @Nullable Integer line, @NotNull MenuBuilder builder) {
      addCopyMenuItem(this.getText(), builder);
   }

   private static void addCopyMenuItem(String text, @NotNull MenuBuilder builder) {
      Action action = new CopyItem("Copy Selection", text);
      action.setEnabled(!StringUtils.isNullOrEmpty(text));
      builder.add(action);
   }
}
