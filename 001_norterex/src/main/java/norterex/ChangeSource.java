/*
 * Describes the commit editing context: spell checker, editability, amend mode and a nullable
 * FontPreference.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ChangeSource {
   @Nullable
   SpellChecker getSpellChecker();

   boolean isEditable();

   boolean isAmend();

   @Nullable
   FontPreference getRepository();
}
