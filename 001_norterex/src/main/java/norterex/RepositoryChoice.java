/*
 * Describes a selectable repository by its label, description and resource URI.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryChoice {
    @NotNull
    String getLabel();

    @NotNull
    String getDescription();

    @NotNull
    ResourceUri getRepository();
}
