package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * A status text of a DialogBuilder strip. Several sources may post texts under their own keys;
 * the entry with the highest key that has a text is shown.
 */
public interface TextHandle {
   /**
    * The widget that shows the chosen text.
    */
   Control getControl();

   /**
    * Sets the text posted under the key; null removes it. translate says whether the text still
    * needs to be localized.
    */
   void setStatus(Comparable id, @Nullable String text, boolean translate);
}
