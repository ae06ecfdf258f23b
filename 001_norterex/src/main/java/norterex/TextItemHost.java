/*
 * Supplies an item's styled text to a sink and says whether drawing is mirrored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextItemHost {
  void collectText(@NotNull Object obj, boolean selected, @NotNull StyledTextSink sink);

  boolean isMirrored();
}
