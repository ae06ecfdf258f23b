/*
 * Callback that CardPanel invokes after it switches to a different card; the argument is null when
 * no card is shown.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public interface CardListener
{
  void cardShown(@Nullable Control card);
}
