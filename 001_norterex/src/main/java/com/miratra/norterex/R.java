package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.ActionProvider;
import norterex.Colors;
import norterex.DeepGitColors;
import norterex.ControlState;
import norterex.GraphColorConstants;
import norterex.GraphView;
import norterex.ColorValue;
import norterex.ThemeColors;
import norterex.ThemeFactory;

/**
 * Style keys and the default theme colors; each key's name must match the string passed to
 * putColor below.
 */
public final class R
{
	public static final ColorValue INFO = new ColorValue("info");
	public static final ColorValue WARNING = new ColorValue("warning");
	public static final ColorValue ERROR = new ColorValue("error");

	public static final ColorValue APPROVED = new ColorValue("approved");
	public static final ColorValue REJECTED = new ColorValue("rejected");

	public static final ColorValue FAVORITE = new ColorValue("favorite");
	public static final ColorValue AUTOSQUASHABLE = new ColorValue("autosquashable");

	public static final ColorValue REBASE_COMMIT_DONE = new ColorValue("rebaseCommitDone");
	public static final ColorValue REBASE_COMMIT_TODO = new ColorValue("rebaseCommitTodo");

	public static final ColorValue COMMENT_INFO_BACKGROUND = new ColorValue("comment.infoBackground");
	public static final ColorValue COMMENT_INFO_FOREGROUND = new ColorValue("comment.infoForeground");
	public static final ColorValue COMMENT_HEADER_BACKGROUND = new ColorValue("comment.headerBackground");
	public static final ColorValue COMMENT_HEADER_FOREGROUND = new ColorValue("comment.headerForeground");
	public static final ColorValue COMMENT_BACKGROUND = new ColorValue("comment.background");

	public static final ColorValue AHEAD_BEHIND_CLASSIC_AHEAD = new ColorValue("aheadBehind.classic.ahead");
	public static final ColorValue AHEAD_BEHIND_CLASSIC_BEHIND = new ColorValue("aheadBehind.classic.behind");

	@NotNull
	public static ThemeColors createTheme(@NotNull Display display)
	{
		// The INFO key is handed over before any theme is built.
		ActionProvider.setLogger(INFO);

		// Component registrations run first so later putColor calls here override any entry with
		// the same name.
		ThemeColors theme = ThemeFactory.create(display);
		ControlState.registerColors(theme);
		GraphView.registerColors(theme, display);

		theme.putColor("graph.auxColumn.text.changed", Colors.blendWithFactor(Colors.BLACK, Colors.NAVY, 0.5));

		theme.putColor("info", Colors.DARK_GRAY);
		theme.putColor("warning", Colors.OLIVE);
		// The "#repositories" suffix gives the repositories view its own warning color, red
		// instead of olive.
		theme.putColor("warning#repositories", Colors.RED);
		theme.putColor("error", Colors.RED);
		// A factor of 0.9 blends mostly towards white, giving a pale red highlight.
		theme.putColor("highlight", Colors.blendWithFactor(Colors.RED, Colors.WHITE, 0.9));

		theme.putColor("approved", Colors.DARK_GREEN);
		theme.putColor("rejected", Colors.DARK_RED);

		theme.putColor("favorite", Colors.DARK_GREEN);
		theme.putColor("autosquashable", Colors.OLIVE);

		theme.putColor("rebaseCommitDone", Colors.blendWithFactor(Colors.DARK_GRAY, Colors.DARK_GREEN, 0.67));
		theme.putColor("rebaseCommitTodo", Colors.blendWithFactor(Colors.BLACK, Colors.LIGHT_ORANGE, 0.67));

		// Shared gray level for badge backgrounds so ahead/behind, LFS, pull request, CI and
		// tracking badges look alike; foregrounds use 255.
		int badgeAlpha = 160;
		theme.putColor("aheadBehind.back", Colors.gray(badgeAlpha));
		theme.putColor("aheadBehind.fore", Colors.gray(255));
		theme.putColor("aheadBehind.classic.ahead", Colors.DARK_ORANGE);
		theme.putColor("aheadBehind.classic.behind", Colors.DARK_GREEN);

		theme.putColor("lfsInfo.back", Colors.gray(badgeAlpha));
		// The same RED derivation with 0.3 and 0.6 is used for all warning or failure badge
		// backgrounds; change them together to keep badges consistent.
		theme.putColor("lfsInfo.back.warn", Colors.deriveColor(Colors.RED, 0.3f, 0.6f));
		theme.putColor("lfsInfo.fore", Colors.gray(255));

		theme.putColor("pr.pending.back", Colors.deriveColor(Colors.fromRgb(0xffc000), 0.5f, 0.5f));
		theme.putColor("pr.pending.fore", Colors.WHITE);
		theme.putColor("pr.reviewRequest.back", Colors.gray(badgeAlpha));
		theme.putColor("pr.reviewRequest.fore", Colors.gray(255));
		theme.putColor("pr.rejected.back", Colors.deriveColor(Colors.RED, 0.3f, 0.6f));
		theme.putColor("pr.rejected.fore", Colors.WHITE);

		theme.putColor("ci.success.back", Colors.deriveColor(Colors.GREEN, 0.25f, 0.6f));
		theme.putColor("ci.success.fore", Colors.WHITE);
		theme.putColor("ci.other.back", Colors.gray(badgeAlpha));
		theme.putColor("ci.other.fore", Colors.WHITE);
		theme.putColor("ci.failure.back", Colors.deriveColor(Colors.RED, 0.3f, 0.6f));
		theme.putColor("ci.failure.fore", Colors.WHITE);

		theme.putColor("tracking.warning.back", Colors.gray(badgeAlpha));
		theme.putColor("tracking.warning.fore", Colors.gray(255));
		theme.putColor("tracking.error.back", Colors.deriveColor(Colors.RED, 0.3f, 0.6f));
		theme.putColor("tracking.error.fore", Colors.WHITE);

		theme.putColor("commitMessage.comment", Colors.gray(128));
		theme.putColor("commitMessage.lineLengthGuide.limit", Colors.deriveColor(Colors.RED, 0.1f, 0.5f));
		// Same hue as the limit guide but with factor 2.0 instead of 0.5, so the too-long guide
		// stands out more strongly.
		theme.putColor("commitMessage.lineLengthGuide.tooLong", Colors.deriveColor(Colors.RED, 0.1f, 2.0f));

		// The border is derived from system widget colors, 15% towards the foreground, so it
		// follows the platform theme; three keys share one Color instance.
		Color border = Colors.blendWithFactor(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND), 0.15);
		theme.putColor("border", border);
		theme.putColor("instructions.border", border);
		theme.putColor("wizard.border", border);

		theme.putColor("graph.dot.anchor", Colors.BLUE);
		theme.putColor("graph.dot.bisectGood", Colors.DARK_GREEN);
		theme.putColor("graph.dot.bisectBad", Colors.DARK_RED);

		theme.putColor("graph.dot.wtIndexModified", GraphColorConstants.LIGHT_RED);
		theme.putColor("graph.dot.wtIndexUnmodified", GraphColorConstants.LIGHT_GREEN);
		theme.putColor("graph.dot.wtIndexNotYetEvaluated", GraphColorConstants.GRAY);

		theme.putColor("graph.connector.common", Colors.LIGHT_GRAY);
		theme.putColor("graph.connector.ahead", GraphColorConstants.LIGHT_ORANGE);
		theme.putColor("graph.connector.behind", GraphColorConstants.LIGHT_GREEN);
		theme.putColor("graph.connector.auxiliary", GraphColorConstants.LIGHT_BLUE);

		// Markdown and comment colors are blended from system list and info colors so they fit
		// light and dark system themes.
		theme.putColor("markdown.background", Colors.blendWithFactor(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_FOREGROUND), 0.05));

		theme.putColor("comment.infoBackground", Colors.blendWithFactor(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND), display.getSystemColor(SWT.COLOR_INFO_FOREGROUND), 0.05));
		theme.putColor("comment.infoForeground", Colors.blendWithFactor(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND), display.getSystemColor(SWT.COLOR_INFO_FOREGROUND), 0.7));
		theme.putColor("comment.headerBackground", Colors.blendWithFactor(display.getSystemColor(SWT.COLOR_LIST_SELECTION), display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT), 0.95));
		theme.putColor("comment.headerForeground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		theme.putColor("comment.background", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		theme.putColor("comment.textForeground", Colors.BLACK);
		theme.putColor("comment.textLocalForeground", Colors.NAVY);

		// Registered last, so these entries win over any earlier key of the same name.
		DeepGitColors.registerColors(theme);

		return theme;
	}
}
