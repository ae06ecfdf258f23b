/*
 * Callback that receives an applicable entry's section, optional subsection, key and possibly null
 * value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ConfigEntryConsumer {
  void process(
          @NotNull String section,
          @Nullable String subsection,
          @NotNull String key,
          @Nullable String value);
}
