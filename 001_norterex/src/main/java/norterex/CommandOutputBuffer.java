/*
 * Holds the lines of one command's output, capped by the maxCachedLines setting, and renders them
 * into an SWT StyledText. The line list doubles as the lock, so addLine on any thread and
 * configure on the SWT thread can share it. configure rebuilds every stored line into styled text
 * and adds a closing note when lines were dropped. It appends the result after the widget's
 * existing text.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;
import com.miratra.norterex.R;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The output buffer with corresponding presentation. */
public final class CommandOutputBuffer implements TextConfigurer
{
	public static final IntegerProperty maxCachedLinesProp = new MaxCachedLinesProp();

	private static final BooleanProperty ignoreAnsiProp = new IgnoreAnsiProp();

	private final List<OutputMessage> lines = new LinkedList<>();
	private final int maxLines;
	private boolean error;
	private boolean truncated;
	private final boolean ignoreAnsiSequences;
	private final LinkProcessor colors;

	public CommandOutputBuffer()
	{
		// Both settings are read once per buffer, so a changed value only affects buffers created
		// later.
		this.maxLines = maxCachedLinesProp.getValue();
		this.ignoreAnsiSequences = ignoreAnsiProp.getValueSynchronized();
		this.colors = LinkProcessor.DEFAULT;
	}

	/**
	 * Example: no dir and [/usr/bin/git, log, a b] give git log "a b". When a dir is given, its
	 * alias-replaced form and "> " come first.
	 */
	public static String formatCommand(@Nullable Path dir, @NotNull List<String> cmdLine)
	{
		final StringBuilder bld = new StringBuilder();
		if (dir != null)
		{
			bld.append(PathAliases.replaceAliases(dir));
			bld.append("> ");
		}		

		final int offset = bld.length();
		for (String val : cmdLine)
		{
			// The builder still being at offset marks the first value. Only that value loses its
			// directory part, with backslashes counted as slashes.
			if (bld.length() == offset)
			{
				// The first value the command. Shorten it.
				final int slashIdx = val.replace('\\', '/').lastIndexOf('/');
				// The check is slashIdx > 0, so a value whose only slash is at index 0, like /git,
				// is kept whole.
				if (slashIdx > 0)
					val = val.substring(slashIdx + 1);
			}
			else
			{
				bld.append(' ');
			}
			
			final boolean needQuoting = val.indexOf(' ') >= 0;
			if (needQuoting)
				bld.append('"');
			bld.append(val);
			if (needQuoting)
				bld.append('"');
		}
		
		return bld.toString();
	}
	
	@Override
	public void configure(StyledText text)
	{
		DisplayManager.checkSwtThread();
		
		synchronized (lines)
		{
			final StyledTextBuilder bld = new StyledTextBuilder();
			
			final LinkSinkAdapter filtered = new LinkSinkAdapter(bld, R.WARNING);
			final LinkSinkAdapter unfiltered = new LinkSinkAdapter(bld, null);

			for (OutputMessage entry : lines)
			{
                String rawText = entry.getText();
				if (entry.isCommand())
					bld.setUrl(rawText);
				else if (entry.isLinkified())
					StyledTextBuilder.parseInto(rawText, bld);
				else
					colors.process(rawText, entry.isError() ? filtered : unfiltered);
				bld.setIndex(1);
			}
			
			if (truncated)
			{
				bld.setUrl("... further lines skipped");
				bld.setIndex(1);
			}
			
			renderTo(bld, text);
		}
	}
	
	public boolean allLinesMarked()
	{
		synchronized (lines)
		{
            for (OutputMessage entry : lines) {
                if (!entry.isCommand())
                    return true;
            }
            return false;
		}
	}

	public boolean isError()
	{
		return error;
	}

	public OutputMessage addLine(@NotNull String text, boolean isError, boolean isPlain, boolean isAnsi)
	{
		// ANSI sequences are stripped only from non-plain text, and only when the setting is on.
		if (!isPlain && ignoreAnsiSequences)
			text = StringUtils.stripAnsiColors(text);

        final OutputMessage entry = new OutputMessage(text, isError, isPlain, isAnsi);
		
		synchronized (lines)
		{
			error |= isError;
		
			// Once the limit is passed the line is no longer stored, but it is still counted for
			// the error flag and returned.
			if (lines.size() > maxLines)
			{
				truncated = true;
			}
			else
			{
				lines.add(entry);
			}
		}
		
		return entry;
	}

	public void finish()
	{
		error = true;
	}

	public boolean isTruncated()
	{
		return truncated;
	}

	private static void renderTo(final StyledTextBuilder src, final StyledText dst)
	{
		final String text = src.getText();
		final StyleRange[] styles = src.getStyleRanges(dst);
		appendStyled(text, styles, dst);
	}
	
	private static void appendStyled(final String text, final StyleRange[] src, final StyledText dst)
	{
		int offset = dst.getCharCount();
		final Point oldRange = dst.getSelectionRange();

		// Output counts as at end when the caret sits after the last character with no selection.
		// Only then does the view scroll to the new end.
		final boolean isAtEnd = oldRange.x == offset && oldRange.y == 0;

		// If the existing text lacks a trailing line ending, a newline goes in first and offset
		// moves past it.
		if (offset > 0)
		{
			final String prevLineEnding = StringUtils.lineEnding(dst.getTextRange(offset - 1, 1));
			if (prevLineEnding.isEmpty())
			{
				dst.append("\n");
				offset++;
			}
		}

		dst.append(text);
		// Style starts are relative to the new text, so each one is shifted by offset. For
		// example, a style at 3 after 40 existing characters lands at 43.
		final int[] ranges = new int[2 * src.length];
		for (int i = 0, r = 0; i < src.length; i++)
		{
			ranges[r++] = src[i].start + offset;
			ranges[r++] = src[i].length;
		}

        dst.setStyleRanges(offset, 0, ranges, src);
		
		// Scroll to end, if output was at end before
		if (isAtEnd)
			dst.setSelection(dst.getCharCount());
	}
}
