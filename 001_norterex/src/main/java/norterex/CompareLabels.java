/*
 * Supplies the fixed English labels for compare options and option pages. Each static getter
 * returns a constant literal, so every caller shows the same wording.
 */
package norterex;

public final class CompareLabels
{
	public static String getIgnoreWhitespaceLabel()
	{
		return "Ignore Whitespace";
	}

	public static String getIgnoreCaseLabel()
	{
		return "Ignore Case Change for Line Comparison";
	}

	public static String getIgnoreLineEndingLabel()
	{
		return "Ignore Line-Ending Changes";
	}

	public static String getInnerLineComparisonLabel()
	{
		return "Inner-Line Comparison";
	}

	/**
	 * CompareOptionsPage.createPage uses this and the Compare label below as its two page titles.
	 */
	public static String getGeneralLabel()
	{
		return "General";
	}

	public static String getCompareLabel()
	{
		return "Compare";
	}

	public static String getTrimInnerLineLabel()
	{
		return "Trim equal start/end of Inner-Line changes";
	}

	public static String getFocusNextChangeLabel()
	{
		return "Focus next change after accepting change (Take Left/Take Right)";
	}
}
