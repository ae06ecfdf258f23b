package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Person column of the author settings: shows the author or committer that the owner selects, in
 * the owner's display style, with the avatar in front for the avatar style. Its tooltip text gives
 * author and committer with their dates.
 */
final class AuthorCellRenderer extends TextColumnRenderer
{
	private final AuthorColumn owner;
	private final DateFormatFactory dateFormatFactory;
	@NotNull
	private final GravatarCache avatars;

	AuthorCellRenderer(AuthorColumn owner, DateFormatFactory dateFormatFactory, @NotNull GravatarCache avatars)
	{
		this.owner = owner;
		this.dateFormatFactory = dateFormatFactory;
		this.avatars = avatars;
	}

	@Override
	@Nullable
	protected String textOf(@NotNull AbstractCommitNode node, @Nullable AbstractCommitNode firstNode)
	{
		// With "only if changed", a commit whose author is also its committer shows no name.
		if (owner.isAuthorOnlyIfChanged() && !AuthorColumn.isAuthorChanged( node ))
			return null;

		PersonIdent2 id = owner.getAuthorText( node );
		if (id == null)
			return null;

		String name = id.getName();
		String email = id.getEmail();
		String text;
		if (name == null)
			text = email != null ? email : "<unknown>";
		else if (owner.getAvatarStyle() == PersonDisplayStyle.withEmail && email != null)
			text = name + " <" + email + ">";
		else
			text = name;

		// A parenthesized part, such as "(Company)", is dropped from the text.
		if (AuthorColumn.removeParenthesis)
			text = text.replaceAll( "\\s*\\([^)]*\\)", "" ).trim();

		// Texts longer than the maximum are cut to the truncate length, followed by "...".
		if (text.length() > AuthorColumn.maxLength)
			text = text.substring( 0, Math.min( text.length(), AuthorColumn.truncateLength ) ) + "...";
		return text;
	}

	/**
	 * Only the compact style shows initials; the other styles show the text as it is.
	 */
	@Override
	protected String escape(String string)
	{
		return owner.getAvatarStyle() == PersonDisplayStyle.compact ? super.escape( string ) : string;
	}

	/**
	 * The avatar style puts the avatar, as wide as the row is high, and its gap in front of the text.
	 */
	@Override
	protected int measureContent(@NotNull VisibleGraphRows rows, int rowHeight, boolean reload, GC gc, Display display, Event event)
	{
		int width = super.measureContent( rows, rowHeight, reload, gc, display, event );
		return owner.getAvatarStyle() == PersonDisplayStyle.avatar ? width + rowHeight + 3 : width;
	}

	@Override
	protected void drawText(String text, AbstractCommitNode node, int itemOrder, int y, int cellRight, int itemOffsetY, GC gc)
	{
		int x = itemOrder;
		if (owner.getAvatarStyle() == PersonDisplayStyle.avatar)
		{
			PersonIdent2 id = owner.getAuthorText( node );
			if (id != null)
			{
				Image image = avatars.getImage( id.getName(), id.getEmail(), GravatarCache.smallSize );
				// The avatar is scaled into the row, whose top is y and whose height is itemOffsetY.
				Rectangle bounds = image.getBounds();
				gc.drawImage( image, 0, 0, bounds.width, bounds.height, x, y, itemOffsetY, itemOffsetY );
				// The text follows the avatar after a gap of 3 pixels.
				x += itemOffsetY + 3;
			}
		}
		super.drawText( text, node, x, y, cellRight, itemOffsetY, gc );
	}

	@Override
	protected void dispatchClick(GraphItem row, int x, StyledTextSink sink, BooleanFlag flag)
	{
		owner.writeDetails( (AbstractCommitNode)row, sink, dateFormatFactory.getDefaultFileName().getDateFormat() );
	}
}
