/*
 * Contract for values that render themselves as non-null text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Textual {
    @NotNull
    String toText();
}
