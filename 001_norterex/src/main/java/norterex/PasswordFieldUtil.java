/*
 * Helpers that read a TrimmingTextField's processed text and fill the field from a
 * CredentialHolder, clearing it when the entry is disabled.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class PasswordFieldUtil {
    @Nullable
    public static String getText(TrimmingTextField editor) {
        return editor.getProcessedText();
    }

    public static void applyEntry(TrimmingTextField editor, CredentialHolder entry) {
        if (!entry.isEnabled()) {
            editor.setValue((String) null);
        } else {
            editor.setValue2(entry.getSecret());
        }
    }
}
