package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Date column of the author settings: the date of the person that the owner shows for a commit.
 */
final class CommitDateCellRenderer extends DateCellRenderer
{
	private final AuthorColumn owner;

	/**
	 * The second factory is not used here; the first one formats the dates.
	 */
	CommitDateCellRenderer(AuthorColumn owner, DateFormatFactory dateFormatFactory, DateFormatFactory copyFormatFactory)
	{
		super( dateFormatFactory );
		this.owner = owner;
	}

	@Override
	@Nullable
	protected Date getDate(AbstractCommitNode node)
	{
		PersonIdent2 id = owner.getAuthorText( node );
		// A node without an identity leaves the cell without a date.
		return id != null ? id.getWhen() : null;
	}
}
