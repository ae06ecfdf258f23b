/*
 * Comparator that the completion popup installs on Linux. As shown, toText maps every item to
 * empty text, and every pair of items compares as equal, with or without case.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

class CompletionSorter extends TextComparator implements Comparator
{
	CompletionSorter(final CompletionPopup owner, final String text)
	{
		super(text);
	}

	@Override
	public String toText(@NotNull final Object completionItem)
	{
		return "";
	}

	@Override
	public int compare(@NotNull final Object item, @NotNull final Object item2, final boolean ignoreCase)
	{
		return 0;
	}

	@Override
	public int compare(final Object item, final Object item2)
	{
		return compare(item, item2, false);
	}
}
