package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repository paths that one background round polls and fetches; the fetched ones are polled
 * too.
 */
final class PollPlan
{
	/**
	 * Untyped lists; every path in fetches is polled as well.
	 */
	@NotNull
	final List polls;
	@NotNull
	final List fetches;

	PollPlan(@NotNull List polls, @NotNull List fetches) {
		this.polls = polls;
		this.fetches = fetches;
	}
}
