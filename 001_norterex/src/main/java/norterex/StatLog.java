/*
 * Keeps the last 100 timestamped debug lines and shows them newest first in a text view. Lines are
 * only recorded when the debug menu is enabled. The StatRefresher and ClearLogJob read pending
 * under its lock. StatView fills logView and viewHolder, which must exist before refreshView or
 * clear runs.
 */
package norterex;

import com.miratra.norterex.Icons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StatLog implements StatLogger
{
	public static final boolean ENABLED = DebugFlags.isDebugMenuEnabled();
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

	final List<String> pending = new ArrayList<>();
	private final ThrottledJob flusher;

	SpacedStyledText logView;
	PanelBuilder viewHolder;

	public StatLog()
	{
		// Redraws are throttled by 100. The job counts as disposed once the view is missing or
		// disposed.
		flusher = new StatRefresher(this, 100, false, () -> logView == null || logView.isDisposed());
	}

	@Override
	public void logStat(@NotNull String str)
	{
		if (!ENABLED)
			return;

		synchronized (pending)
		{
			pending.add(formatLine(str));
			// Oldest lines go first, so the 101st line removes the first one.
			while (pending.size() > 100)
				pending.removeFirst();
		}

		flusher.requestRun();
	}

	public FocusGroupPanel createView(final String label, final FocusGroup request)
	{
		return new StatView(this, label, HistoryLabels.getDebugLogLabel(), request);
	}

	public void clear() {
		viewHolder.buildDeferred((PanelContent) (content) -> {
			Action action = new ClearLogJob(this, "Clear");
			action.setImage(Icons.getSmallClearImage());
			action.setToolTipText("Clear logging.");
			content.add(action);
		});
	}

	final void refreshView()
	{
        final StringBuilder bld = new StringBuilder();
        for (String str : CollectionUtils.reversedCopy(pending))
            bld.append(str).append("\n");
        final int hOffset = logView.getHorizontalPixel();
        final int vOffset = logView.getTopPixel();
        
        final int oldLines = logView.getLineCount();
        logView.setText(bld.toString());
        // Because new lines appear at the top, a scrolled view moves down by their height and
        // keeps the same lines in sight.
        if (vOffset > 0)
        {
            final int newLines = logView.getLineCount();
            logView.setTopPixel(vOffset + (newLines - oldLines) * logView.getLineHeight());
        }
        logView.setHorizontalPixel(hOffset);
	}

	@NotNull
	private String formatLine(@NotNull final String str)
	{
		return TIME_FORMAT.format(new Date()) + ": " + str;
	}
}
