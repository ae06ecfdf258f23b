/*
 * Declares named color handles and registers a concrete color for each key in a theme. Each
 * ColorValue constant uses the same key string as one putColor call in registerColors, which binds
 * all nine keys. A key renamed on only one side leaves that handle without a registered color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class DeepGitColors
{
	public static final ColorValue confidenceNone = new ColorValue("dg.confidence.none");
	public static final ColorValue confidenceHigh = new ColorValue("dg.confidence.high");
	public static final ColorValue confidenceLow = new ColorValue("dg.confidence.low");

	public static final ColorValue matchInPlace = new ColorValue("dg.match.inPlace");
	public static final ColorValue matchInPlaceBrighter = new ColorValue("dg.match.inPlaceBrighter");
	public static final ColorValue matchCreation = new ColorValue("dg.match.creation");

	public static final ColorValue originOmitted = new ColorValue("dg.origin.omitted");

	public static final ColorValue blameCommitSelectedBackground = new ColorValue("dg.blame.commit.selected.background");
	public static final ColorValue blameCommitSelectedDot = new ColorValue("dg.blame.commit.selected.dot");


	public static void registerColors (@NotNull ThemeColors colors)
	{
		colors.putColor("dg.confidence.none", Colors.GRAY);
		colors.putColor("dg.confidence.high", Colors.DARK_GREEN);
		colors.putColor("dg.confidence.low", Colors.DARK_RED);

		// The in-place color is kept in a local so that the brighter variant is derived from the
		// same RGB through Colors.scale with factor 2.2 and follows any change to it.
		final Color inPlace = new Color(248, 169, 110);
		colors.putColor("dg.match.inPlace", inPlace);
		colors.putColor("dg.match.inPlaceBrighter", Colors.scale(inPlace, 2.2));
		colors.putColor("dg.match.creation", new Color(165, 250, 255));

		colors.putColor("dg.origin.omitted", Colors.RED);

		colors.putColor("dg.blame.commit.selected.background", Colors.LIGHT_ORANGE);
		colors.putColor("dg.blame.commit.selected.dot", Colors.DARK_ORANGE);
	}
}
