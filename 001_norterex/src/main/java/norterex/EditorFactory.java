/*
 * Declares what an editor factory supplies: a view per SWT display, font settings, a file-pattern
 * model, and pane registration.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface EditorFactory {
   CompareColorScheme createView(Display display);

   FontSettings getController();

   void register(TextPane pane);

   void unregister(TextPane pane);

   @NotNull
   FilePatternModel getModel();
}
