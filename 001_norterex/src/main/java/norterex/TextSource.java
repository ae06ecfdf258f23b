/*
 * Writes its text into a styled sink supplied by the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextSource {
   void getText(@NotNull StyledTextSink sink);
}
