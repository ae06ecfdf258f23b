package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text display that shows the differences between texts and compares them again when its
 * compare options change.
 */
public interface DiffDocument extends TextPane {
   /**
    * Only stores the options; they take effect on the next {@link #reload()}.
    */
   void setOptions(@NotNull LineCompareOptions options);

   /**
    * Compares the texts again with the current options.
    */
   void reload();

   void setPanesEnabled(boolean enabled);

   /**
    * @return true when there is a change after (forward) or before the caret
    */
   boolean hasChange(boolean forward);

   void navigate(boolean forward);
}
