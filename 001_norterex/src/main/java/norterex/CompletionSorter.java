package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Both methods return constants, so every item compares equal and no order change results.
 */
class CompletionSorter extends TextComparator<CompletionItem>
{
	CompletionSorter(final CompletionPopup owner, final String text)
	{
		super(text);
	}

	@Override
	public String displayText(@NotNull final CompletionItem completionItem)
	{
		return "";
	}

	@Override
	public int compare(@NotNull final CompletionItem item, @NotNull final CompletionItem item2, final boolean ignoreCase)
	{
		return 0;
	}
}
