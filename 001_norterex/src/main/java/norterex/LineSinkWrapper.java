/*
 * Produces a LineSink built around the one it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LineSinkWrapper {

    LineSink wrap(@NotNull LineSink lineSink);
}
