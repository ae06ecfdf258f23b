/*
 * Adapts a TabContentPanel to ProgressSink: text goes to the panel's status label under TEXT_KEY,
 * and progress values go straight to its progress bar.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TabContentAdapter implements ProgressSink {
	final TabContentPanel panel;

	TabContentAdapter(TabContentPanel panel) { this.panel = panel; }

	@Override
	public void setText(@Nullable String text) {
		panel.textLabel.setStatus(TabContentPanel.TEXT_KEY, text, false);
	}

	@Override
	public void setProgress(long value, long total) {
		panel.progressBar.setProgress(value, total);
	}
}
