/*
 * Base for sources that add rows to a renderer list and write a summary.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class RefTextSource
{
	public abstract void addRows(
			@NotNull List renderers,
			@NotNull DateFormatFactory formatter);

	public abstract void addSummary(@NotNull ValueSink writer);
}
