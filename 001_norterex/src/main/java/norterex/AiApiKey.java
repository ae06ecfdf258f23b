/*
 * Gives read access to an API key's text, which is declared never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface AiApiKey {
    @NotNull
    String getValue();
}
