/*
 * Supplies a defined compare type, or null when none is defined.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface CompareTypeSource {
    @Nullable
    CompareType getDefinedCompareType();
}
