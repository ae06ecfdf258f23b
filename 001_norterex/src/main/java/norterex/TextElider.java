/*
 * Shortens text to fit a pixel width, measured with a GC, by replacing part of it with an
 * ellipsis. Subclasses decide which characters stay through elideAt, and findElidedPrefix searches
 * for the longest kept length that fits. elideLayout applies this to a single-line TextLayout: it
 * splits the text into style runs, elides one or more runs, then rebuilds the text with each run's
 * style at its new offset.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.jetbrains.annotations.NotNull;

public abstract class TextElider {

	/**
	 * Shared instances; elideLayout tells them apart by identity, so a separate EndElider instance
	 * would take the middle path.
	 */
	public static final TextElider endElider = new EndElider();
	public static final TextElider middleElider = new MiddleElider();

	/**
	 * Must return text kept to length characters plus the ellipsis; offset is the run's start
	 * within the layout text.
	 */
	protected abstract String elideAt(String text, int length, int offset);

	/**
	 * Use endElider or middleElider
	 */
	TextElider() {
	}

	public String elide(String text, int requiredWidth, GC gc) {
		return findElidedPrefix(text, requiredWidth, 0, gc);
	}

	/**
	 * Works only on a single-line layout that is wider than requiredWidth. The GC's font is
	 * switched per run for measuring and restored at the end.
	 */
	public void elideLayout(TextLayout layout, int requiredWidth, GC gc) {
		int width = layout.getBounds().width;
		if (width <= requiredWidth) {
			return;
		} else if (layout.getLineCount() > 1) {
			return;
		}

		Font originalFont = gc.getFont();
		List parts = this.splitRuns(layout);
		if (parts.isEmpty()) {
			return;
		}

		boolean doElideEnd;
		// End elision is used for endElider, and for the middle elider when any run is a link, so
		// that runs are kept from the start.
		if (this == endElider) {
			doElideEnd = true;
		} else {
			doElideEnd = false;
			Iterator i$ = parts.iterator();

			while (i$.hasNext()) {
				TextRun part = (TextRun)i$.next();
				if (part.style != null && part.style.underline && part.style.underlineStyle == SWT.UNDERLINE_LINK) {
					doElideEnd = true;
					// end elide starts from first
					break;
				}
			}
		}

		if (doElideEnd) {
			int endElideWidth = 0;
			// Adds runs from the start until the text first exceeds the width, then drops every
			// run after the one that overflowed. endElideWidth is the width of the runs that fit.
			// Example: run widths 50, 60, 70 with requiredWidth 100 keep two runs, and the second
			// is elided to 50 pixels.
			for (int length = 1; length < parts.size(); ++length) {
				this.applyText(parts.subList(0, length), layout);
				int validWidth = layout.getBounds().width;
				if (validWidth > requiredWidth) {
					while(parts.size() > length) {
						parts.removeLast();
					}
					break;
				}
				endElideWidth = validWidth;
			}

			Assertions.assertTrue(parts.size() > 0);
			TextRun last = (TextRun)parts.getLast();
			Font f = last.style != null && last.style.font != null ? last.style.font : layout.getFont();
			gc.setFont(f);
			last.text = endElider.elide(last.text, requiredWidth - endElideWidth, gc);
			this.applyText(parts, layout);
		} else {
			// Overhead is the excess width. Each pass elides the longest run not yet elided by the
			// remaining overhead and subtracts the pixels saved, until the text fits or every run
			// has been elided.
			int overhead = width - requiredWidth;
			TextRun run;
			do {
				int maxLength = 0;
				run = null;
				for (Object part1 : parts) {
					TextRun part = (TextRun)part1;
					int length = part.text.length();
					if (length > maxLength && !part.elided) {
						maxLength = length;
						run = part;
					}
				}

				if (run != null) {
					int partWidth = layout.getBounds(run.offset, run.getEnd()).width;
					Font f = run.style != null && run.style.font != null ? run.style.font : layout.getFont();
					gc.setFont(f);
					run.text = this.findElidedPrefix(run.text, partWidth - overhead, run.offset, gc);
					run.elided = true;
					int newWidth = gc.textExtent(run.text).x;
					overhead -= partWidth - newWidth;
					this.applyText(parts, layout);
				}
			} while(overhead > 0 && run != null);
		}

		gc.setFont(originalFont);
	}

	/**
	 * Offsets are rebuilt in a first pass, because styles can only be placed once the new text and
	 * positions are known.
	 */
	private void applyText(List runs, TextLayout layout) {
		StringBuilder sb = new StringBuilder();
		for (Object run1 : runs) {
			TextRun run = (TextRun)run1;
			run.offset = sb.length();
			sb.append(run.text);
		}

		layout.setText(sb.toString());
		for (Object run1 : runs) {
			TextRun run = (TextRun)run1;
			if (run.style != null) {
				layout.setStyle(run.style, run.offset, run.getEnd());
			}
		}
	}

	/**
	 * Interpolation search. knownGoodLength is the longest length known to be narrower than
	 * maxWidth, and textLength/textWidth is the shortest known to be too wide. Each guess is
	 * interpolated linearly between the two widths and clamped strictly inside the range, so the
	 * loop ends when the bounds are adjacent. Example: width 200 for 20 characters, maxWidth 100,
	 * ellipsis alone 10 gives a first guess of 90/190*20, truncated to 9. If even the bare
	 * ellipsis does not fit, it is returned anyway.
	 */
	private String findElidedPrefix(String text, int maxWidth, int startOffset, GC gc) {
		int textLength = text.length();
		int textWidth = gc.stringExtent(text).x;
		if (textWidth <= maxWidth) {
			return text;
		}

		int knownGoodLength = 0;
		int knownGoodWidth = gc.stringExtent(this.elideAt(text, knownGoodLength, startOffset)).x;
		if (knownGoodWidth >= maxWidth) {
			return this.elideAt(text, knownGoodLength, startOffset);
		}

		while(knownGoodLength + 1 != textLength) {
			int length = knownGoodLength + (int)(((double)maxWidth - (double)knownGoodWidth) / ((double)textWidth - (double)knownGoodWidth) * (double)(textLength - knownGoodLength));
			length = RangeUtils.clamp(knownGoodLength + 1, length, textLength - 1);
			String input = this.elideAt(text, length, startOffset);
			int width = gc.stringExtent(input).x;
			if (width < maxWidth) {
				knownGoodLength = length;
				knownGoodWidth = width;
			} else {
				// A width of exactly maxWidth is accepted at once.
				if (width <= maxWidth) {
					return input;
				}

				textLength = length;
				textWidth = width;
			}
		}

		return this.elideAt(text, knownGoodLength, startOffset);
	}

	@NotNull
	private List splitRuns(TextLayout layout) {
		String text = layout.getText();
		int[] ranges = layout.getRanges();
		// Note also for non styled text, need to "overlay" the not styled text with one style element so that it can be clipped
		List<TextRun> parts = new ArrayList<TextRun>();
		int lastOffsetEnd = 0;

		for(int i = 0; i < ranges.length; i += 2) {
			int rangeStart = ranges[i];
			int rangeEnd = ranges[i + 1];
			if (lastOffsetEnd < rangeStart) {
				parts.add(new TextRun(lastOffsetEnd, rangeStart - 1, layout));
			}

			parts.add(new TextRun(rangeStart, rangeEnd, layout));
			lastOffsetEnd = rangeEnd + 1;
		}

		if (lastOffsetEnd < text.length()) {
			parts.add(new TextRun(lastOffsetEnd, text.length() - 1, layout));
		}

		return parts;
	}

}
