/*
 * Supplies the fixed English labels, tooltips, titles and prompts for the branch and tag menus and
 * dialogs. Menu labels pass a base text through UiStrings.ellipsize, and several texts reuse
 * others. Changing addTagTitle therefore also changes addTagLabel and addTagMenuLabel.
 */
package norterex;

/**
Branch dialog texts.
*/

public final class BranchDialogTexts
{
	/**
	 * Built from addBranchTitle rather than addBranchLabel; the two return the same text.
	 */
	public static String addBranchMenuLabel()
	{
		return UiStrings.ellipsize( addBranchTitle() );
	}

	public static String addBranchLabel()
	{
		return "Add Branch";
	}

	public static String addBranchTooltip()
	{
		return "Add a new branch for the current commit.";
	}

////////////////

	public static String addTagMenuLabel()
	{
		return UiStrings.ellipsize( addTagLabel() );
	}

	public static String addTagLabel()
	{
		return addTagTitle();
	}

	public static String addTagTooltip()
	{
		return "Add a new tag for the current commit.";
	}

////////////////

	public static String addBranchTitle()
	{
		return "Add Branch";
	}

	public static String renameLabel()
	{
		return "Rename";
	}

////////////////

	public static String addTagTitle()
	{
		return "Add Tag";
	}

////////////////

	public static String checkOutLabel()
	{
		return "Check Out";
	}

	public static String setTrackedBranchMenuLabel()
	{
		return UiStrings.ellipsize( setTrackedBranchLabel() );
	}

	public static String setTrackedBranchLabel()
	{
		return "Set Tracked Branch";
	}

//----------------

	public static String configureTrackingPrompt( String masterTracking, String trackingBranch )
	{
		// The first argument is the branch to be tracked and the second the branch being
		// configured. Example: ("origin/main", "main") gives "Do you want to configure 'main' to
		// track 'origin/main'?".
		return "Do you want to configure '" + trackingBranch + "' to track '" + masterTracking + "'?";
	}

	public static String trackingConfigNotice()
	{
		return "The necessary configuration will be performed in the .git/config file.";
	}

	public static String configureLabel()
	{
		return "Configure";
	}

////////////////

	public static String stopTrackingMenuLabel()
	{
		return UiStrings.ellipsize( stopTrackingLabel() );
	}

	public static String stopTrackingLabel()
	{
		return "Stop Tracking";
	}

	/**
	 * Here the first argument is the branch that stops tracking and the second the branch it
	 * tracks, the reverse of configureTrackingPrompt.
	 */
	public static String stopTrackingPrompt( String masterBranch, String trackingBranch )
	{
		return "Should branch '" + masterBranch + "' stop tracking '" + trackingBranch + "'?";
	}

	public static String stopTrackingTitle()
	{
		return "Stop Tracking";
	}

	/**
	 * Same text as trackingConfigNotice, so editing that one changes both.
	 */
	public static String trackingNotice()
	{
		return trackingConfigNotice();
	}

////////////////

	public static String renameMenuLabel()
	{
		// Ellipsizes its own literal instead of renameLabel, so editing renameLabel leaves this
		// menu text unchanged.
		return UiStrings.ellipsize( "Rename" );
	}

	public static String deleteMenuLabel()
	{
		return UiStrings.ellipsize( "Delete" );
	}
}
