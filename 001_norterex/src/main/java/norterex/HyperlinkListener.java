/*
 * Callback invoked with the clicked hyperlink object, which is declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HyperlinkListener
{
  void hyperlinkClicked( @NotNull Object hyperlink );
}
