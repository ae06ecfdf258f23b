/*
 * Manages the author-related columns of a commit graph table: it builds the ID, avatar and date
 * renderers, registers toggle entries for the ID and date columns, and holds the chosen person
 * display (author, committer or none), the avatar style and the only-if-changed flag.
 * createColumns must run before applySettings and buildMenu, because it fills the entry list they
 * walk; before that they see an empty list. attach must run before any setter, since each setter
 * stores its value and then calls invalidate, which redraws through the view that attach sets.
 * getAuthorText and writeDetails pick the primary or secondary identity of a node for display.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorColumn
{
	/**
	 * Static property values are read once when the class is initialized, so later property
	 * changes are not seen here; when this flag is true, getAuthorText pairs the author's name and
	 * email with the committer's time.
	 */
	private static final boolean showCommitDate = new AuthorShowCommitDateProp().getValueSynchronized();

	static final boolean forceShowAuthor = new AuthorForceShowProp().getValueSynchronized();

	static final boolean removeParenthesis = new AuthorRemoveParenthesisProp().getValueSynchronized();

	static final int maxLength = new AuthorMaxLengthProp().getValue();

	static final int truncateLength = new AuthorTruncateLengthProp().getValue();

	/**
	 * Toggle entries added by addColumn, each pairing a column with its preference key, default
	 * visibility and menu action; buildMenu and applySettings walk this list.
	 */
	private final List<AuthorColumnEntry> columns;

	private final String prefix;

	/**
	 * Both keys hang off the prefix, e.g. prefix "log" gives "log.authorStyle" and
	 * "log.authorOnlyIfChanged".
	 */
	private final String authorStyleKey;

	private final String authorOnlyIfChangedKey;

	private final Preferences settings;

	@NotNull
	private final GravatarCache changeNotifier;

	private final ObjectCellRenderer idColumn;

	private final TextColumnRenderer avatarColumn;

	private final DateCellRenderer dateColumn;

	/**
	 * Both stay null until attach, which asserts they are still null, so an instance can be
	 * attached only once.
	 */
	private GraphView logModel;

	private GraphRowList logContext;

	PersonDisplayStyle avatarStyle;

	private boolean authorOnlyIfChanged;

	/**
	 * Starts as author and is replaced in createColumns from the key "log.git.authorDisplay",
	 * which has no prefix, so every instance reads and writes the same setting.
	 */
	private AuthorDisplay authorDisplay;

	/**
	 * Compares only the names of the primary and secondary identities; emails and times are
	 * ignored, and the node must be a RevelationSource or the cast fails.
	 */
	public static boolean isAuthorChanged(@NotNull AbstractCommitNode node)
	{
		return
			differs(
				((RevelationSource)node).getPrimary(),
				((RevelationSource)node).getSecondary() );
	}

	/**
	 * Subtracts two with no bounds check, e.g. 5 gives 3 and 0 gives -2.
	 */
	public static int adjustIndex(int i)
	{
		return i - 2;
	}

	/**
	 * Defaults are set before any preference is read; the renderers receive this instance so they
	 * can read its current state.
	 */
	public AuthorColumn(@NotNull DateFormatFactory dateFormatFactory, @NotNull String prefix, @NotNull Preferences settings, @NotNull GravatarCache changeNotifier)
	{
		columns = new ArrayList<>();
		avatarStyle = PersonDisplayStyle.avatar;
		authorDisplay = AuthorDisplay.author;

		this.prefix = prefix;
		this.authorStyleKey = prefix + ".authorStyle";
		this.authorOnlyIfChangedKey = prefix + ".authorOnlyIfChanged";
		this.settings = settings;
		this.changeNotifier = changeNotifier;
		this.idColumn = new AuthorColumnSizer( this );
		this.avatarColumn = new AuthorCellRenderer( this, dateFormatFactory, changeNotifier );
		this.dateColumn = new CommitDateCellRenderer( this, dateFormatFactory, dateFormatFactory );
	}

	/**
	 * The Columns submenu gets one toggle per enabled entry followed by the three display choices;
	 * the style submenu is built only when a person is shown, and it is labelled by the current
	 * display.
	 */
	public void buildMenu(MenuBuilder parent)
	{
		// Columns
		MenuBuilder submenu = parent.addTranslatedSubmenu( "Columns" );
		for (AuthorColumnEntry entry : columns)
		{
			// A disabled column is left out of the menu, but applySettings still sets its
			// visibility.
			if (!entry.ref.isEnabled())
				continue;

			submenu.add( entry.mode );
		}

		submenu.markSeparatorNeeded();

		// Author or committer?
		submenu.add( new FileScopeAction( "Author", AuthorDisplay.author, this ) );
		submenu.add( new FileScopeAction( "Committer", AuthorDisplay.committer, this ) );
		submenu.add( new FileScopeAction( "Neither", AuthorDisplay.none, this ) );

		// How to show the person?
		if (authorDisplay != AuthorDisplay.none)
		{
			String label = authorDisplay == AuthorDisplay.author ? "Author" : "Committer";
			// Rebinding submenu to the new style menu makes the separator and the only-if-changed
			// action land there rather than in the Columns submenu.
			submenu = MenuModel.createMenu(
				label,
				parent,
				new BranchScopeAction( label + " Avatar", PersonDisplayStyle.avatar, this ),
				new BranchScopeAction( label + " Abbreviated", PersonDisplayStyle.compact, this ),
				new BranchScopeAction( label + " with Full Name", PersonDisplayStyle.full, this ),
				new BranchScopeAction( label + " with Full Name and Email", PersonDisplayStyle.withEmail, this ) );

			// Only if author changed
			submenu.markSeparatorNeeded();
			submenu.add( new OnlyIfChangedAction( this ) );
		}
	}

	/**
	 * Restores each entry's visibility from its key, falling back to the entry's default, then
	 * syncs the menu check mark to the column; the avatar column is hidden only when the display
	 * is none.
	 */
	public void applySettings()
	{
		for (AuthorColumnEntry entry : columns)
		{
			entry.ref.setVisible( settings.getBoolean( entry.name, entry.flag ) );
			entry.mode.refreshCheckState();
		}

		// Set column visibility
		avatarColumn.setVisible( authorDisplay != AuthorDisplay.none );
	}

	/**
	 * Returns the renderers in the order ID, row painter, avatar, date. Only ID (hidden by
	 * default) and Date (shown by default) get toggle entries; the avatar column's visibility
	 * follows authorDisplay instead. Each call appends new entries, so a second call duplicates
	 * them. A missing or unknown stored display label keeps the current value.
	 */
	public List createColumns(RowPainter rowPainter)
	{
		List result = new ArrayList();
		result.add( idColumn );
		result.add( rowPainter);
		result.add( avatarColumn );
		result.add( dateColumn );

		// Add display menu items
		addColumn( "ID", idColumn, "sha", false );
		addColumn( "Date", dateColumn, "date", true );

		// Set up author display
		authorDisplay = AuthorDisplay.fromLabel(
			settings.getString( "log.git.authorDisplay", authorDisplay.label ),
			authorDisplay );

		return result;
	}

	@NotNull
	AuthorDisplay getAuthorDisplay()
	{
		AuthorDisplay result = this.authorDisplay;
		return result;
	}

	/**
	 * Stores the label, shows the avatar column unless the display is none, and redraws.
	 */
	void setAuthorDisplay(@NotNull AuthorDisplay authorDisplay)
	{
		this.authorDisplay = authorDisplay;
		settings.putString( "log.git.authorDisplay", authorDisplay.label );

		// Set column visibility
		avatarColumn.setVisible( authorDisplay != AuthorDisplay.none );

		invalidate();
	}

	protected final void addColumn(
		String name,
		GraphColumn column,
		String settingName,
		boolean visible)
	{
		// E.g. prefix "log" and settingName "sha" give "log.columns.sha"; the toggle item gets the
		// same key, so menu clicks and applySettings share one preference.
		String key = prefix + ".columns." + settingName;
		columns.add( new AuthorColumnEntry( column, key, visible, new AuthorToggleItem( name, column, settings, key, this ) ) );
	}

	/**
	 * Loads the avatar style, where an unknown stored value keeps the current style, and the
	 * only-if-changed flag, which defaults to false. It then registers a redraw callback with the
	 * cache, tied to the table control.
	 */
	public void attach(
		GraphView logModel,
		GraphRowList logContext)
	{
		Assertions.assertTrue( this.logModel == null );
		Assertions.assertTrue( this.logContext == null );

		this.logModel = logModel;
		this.logContext = logContext;

		avatarStyle = PersonDisplayStyle.fromValue(
			settings.getString( authorStyleKey, avatarStyle.value ),
			avatarStyle );
		authorOnlyIfChanged = settings.getBoolean( authorOnlyIfChangedKey, false );

		changeNotifier.addDisposeCallback(
			logModel.getTableControl(),
			() -> invalidate() );
	}

	public void invalidate()
	{
		logModel.redrawTable();
	}

	public PersonDisplayStyle getAvatarStyle()
	{
		return avatarStyle;
	}

	public void setAvatarStyle(PersonDisplayStyle avatarStyle)
	{
		this.avatarStyle = avatarStyle;
		settings.putString( authorStyleKey, avatarStyle.value );
		invalidate();
	}

	public boolean isAuthorOnlyIfChanged()
	{
		return authorOnlyIfChanged;
	}

	public void setAuthorOnlyIfChanged(boolean authorOnlyIfChanged)
	{
		this.authorOnlyIfChanged = authorOnlyIfChanged;
		settings.putBoolean( authorOnlyIfChangedKey, authorOnlyIfChanged );
		invalidate();
	}

	/**
	 * For author and none the primary identity is returned; with showCommitDate it is rebuilt from
	 * the author's name and email plus the committer's time and zone. A missing committer leaves
	 * the author's own time. Committer display returns the secondary identity unchanged. The
	 * result is null when the chosen identity is absent.
	 */
	@Nullable
	final PersonIdent2 getAuthorText(AbstractCommitNode node)
	{
		PersonIdent2 id;
		switch (authorDisplay)
		{
		case author:
		case none:
			id = ((RevelationSource)node).getPrimary();
			if (showCommitDate && id != null)
			{
				PersonIdent2 committer = ((RevelationSource)node).getSecondary();
				if (committer != null)
					id = new PersonIdent2( id.getName(), id.getEmail(), committer.getWhen(), committer.getTimeZoneOffset() );
			}
			break;

		case committer:
			id = ((RevelationSource)node).getSecondary();
			break;

		default:
			// Reached only for an enum value not handled by the cases above.
			throw new BugException();
		}
		return id;
	}

	/**
	 * Writes an Author line, then a Committer line only when the names differ. When the names
	 * match, a Committed at line is added if the formatted times differ. Because formatted strings
	 * are compared, with minute precision 10:00:05 and 10:00:40 both give 10:00 and no line is
	 * written.
	 */
	void writeDetails(AbstractCommitNode node, ValueSink sink, DateFormat dateFormat)
	{
		// Primary
		PersonIdent2 primary = ((RevelationSource)node).getPrimary();
		if (primary != null)
		{
			sink.getLogger( "Author: " );
			writeAuthor( sink, primary, dateFormat );
		}

		// Secondary
		PersonIdent2 secondary = ((RevelationSource)node).getSecondary();
		if (secondary != null)
		{
			// With no primary, differs is true unless the committer's name is also null, so the
			// committer is still shown.
			if (differs( primary, secondary ))
			{
				sink.setIndex( 1 );
				sink.getLogger( "Committer: " );
				writeAuthor( sink, secondary, dateFormat );
			}
			else if (primary != null)
			{
				String timePrimary = dateFormat.format( primary.getWhen() );
				String timeSecondary = dateFormat.format( secondary.getWhen() );
				if (!timePrimary.equals( timeSecondary ))
				{
					sink.setIndex( 1 );
					sink.getLogger( "Committed at: " );
					sink.getLogger( timeSecondary );
				}
			}
		}
	}

	/**
	 * Writes the name, then the email in angle brackets; the email alone if there is no name;
	 * "<unknown>" if neither is set; and always " at " plus the formatted time.
	 */
	private void writeAuthor(ValueSink sink, PersonIdent2 author, DateFormat dateFormat)
	{
		String name = author.getName();
		String email = author.getEmail();

		if (name != null)
			sink.setPath( name );

		if (email != null)
		{
			if (name != null)
			{
				sink.getLogger( " <" );
				sink.getLogger( email );
				sink.getLogger( ">" );
			}
			else
				sink.setPath( email );
		}
		else if (name == null)
			sink.getLogger( "<unknown>" );

		Date time = author.getWhen();

		sink.getLogger( " at " );
		sink.getLogger( dateFormat.format( time ) );
	}

	/**
	 * A null identity counts as a null name, so two nulls, or two identities without names, are
	 * treated as equal.
	 */
	private static boolean differs(@Nullable PersonIdent2 a, @Nullable PersonIdent2 b)
	{
		return !Objects.equals( a != null ? a.getName() : null, b != null ? b.getName() : null );
	}
}
