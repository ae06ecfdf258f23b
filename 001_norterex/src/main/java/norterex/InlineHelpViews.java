/*
 * Creates inline help panels and turns every listed inline help pane back on.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class InlineHelpViews
{
	@NotNull
	public static InlineHelpPanel createPanel (@NotNull Composite parent, @NotNull String text, String title, @NotNull Preferences preferences, @NotNull ChangeNotifier changeNotifier)
	{
		return InlineHelpPanel.create(parent, text, title, preferences, changeNotifier);
	}

	public static void enableInlineHelp (@NotNull Preferences prefs, @NotNull ChangeNotifier pane)
	{
		// Sets all eight visibility flags to true, then fires one change event with a null
		// argument so that the notifier's listeners see the changed preferences.
		prefs.putBoolean("q.inlinehelp.blameView.visible", true);
		prefs.putBoolean("q.inlinehelp.commitFilesView.visible", true);
		prefs.putBoolean("q.inlinehelp.compareView.visible", true);
		prefs.putBoolean("q.inlinehelp.lineHistoryView.visible", true);
		prefs.putBoolean("q.inlinehelp.originCandidatesView.visible", true);
		prefs.putBoolean("q.inlinehelp.originFilessView.visible", true);
		prefs.putBoolean("q.inlinehelp.originView.visible", true);
		prefs.putBoolean("q.inlinehelp.navigationTab.visible", true);

		pane.fireChanged(null);
	}
}
