package norterex;

import org.jetbrains.annotations.NotNull;

final class PathProposal extends CompletionItem
{
	/** whether this is a directory */
	final boolean bracketed;
	/** whether this path is hidden or excluded */
	final boolean highlighted;
	/** the display text of this proposal */
	final String displayText;

	PathProposal(boolean bracketed, boolean highlighted, String text, String displayText)
	{
		super(text);
		this.bracketed = bracketed;
		this.highlighted = highlighted;
		this.displayText = displayText;
	}

	@Override
	public void appendTo(int maxWidth, @NotNull StyledTextSink sink)
	{
        if (highlighted)
		{
			sink.setForeground(new ColorValue("info"));
		}

		// Carriage returns are shown escaped so a name containing one stays on a single row.
		String name = displayText.replace("\r", "\\r");
		if (bracketed)
		{
			// Directories and bundles are shown in brackets, for example "[src]".
			name = "[" + name + "]";
		}
		sink.getLogger(name);
	}
}
