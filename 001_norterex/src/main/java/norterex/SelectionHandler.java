/*
 * Receives a pair of commits to select as a range, as SwapAction sends.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SelectionHandler {
    void selectRange(@NotNull NodePair pair);
}
