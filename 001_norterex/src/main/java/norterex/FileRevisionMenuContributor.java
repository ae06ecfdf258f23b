/*
 * Adds menu entries for a file revision, given its checkout parameters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileRevisionMenuContributor {
    void fillMenu(@NotNull MenuBuilder menu, @NotNull CheckoutParams params);
}
