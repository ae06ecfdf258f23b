/*
 * Supplies an optional color for a named reference.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface RefColorProvider {
    
    @Nullable
    Color getColor(NamedRef ref);
    
    /**
     * The empty provider returns null for every reference.
     */
    static RefColorProvider empty() {
        return ref -> null;
    }
    
}
