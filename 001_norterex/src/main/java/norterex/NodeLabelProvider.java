package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts that describe a commit of a file's history in combos and tooltips.
 */
public interface NodeLabelProvider {
    /**
     * The one-line description of the commit, e.g. for a combo item.
     */
    String getTitle(@NotNull Commit commit);

    /**
     * The short header of the commit, e.g. its abbreviated id.
     */
    String getTooltip(@NotNull Commit commit);
}
