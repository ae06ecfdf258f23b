package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contains callbacks to access commit data.
 */
public interface LayoutContext {

    @NotNull
    LayoutInfo infoOf(Object commit);

    /**
     * Parents of the given commit, as used for layout.
     */
    List parentsOf(Object commit);

    Long positionOf(Object commmit);

}
