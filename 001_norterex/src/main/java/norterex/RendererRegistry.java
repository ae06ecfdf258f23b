/*
 * Looks up a column renderer factory by class, or lists all registered ones.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RendererRegistry {
    
    @Nullable
    ColumnRendererFactory getRenderer(Class rendererClass);
    
    @NotNull
    List getRenderers();
}
