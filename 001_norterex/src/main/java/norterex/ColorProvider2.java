package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Gives an optional colour for a named ref.
 */
public interface ColorProvider2 {
    
    @Nullable
    Color getColor(NamedRef ref);
    
    /**
     * A provider that gives no colour for any ref.
     */
    static ColorProvider2 empty() {
        return ref -> null;
    }
    
}
