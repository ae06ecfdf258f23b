/*
 * Maps link text to a link target; IDENTITY returns the text unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkCreator
{
    LinkCreator IDENTITY = link -> link;

    String createLink(@NotNull String link);
}
