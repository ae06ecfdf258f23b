/*
 * Wraps a pull-request activity as a comment row for one viewer, whose login is passed in as
 * location. The activity text is scanned once for @-mentions, and the viewer's login match and
 * mention set the row flags. Rows render a header of display name and date, then the text as
 * Markdown. They can be linked into a reply tree where the assertion in addReply keeps each reply
 * to one parent.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractComment implements CommentRow {
	private final AbstractPullRequestActivity commit;
	private final LinkCreator linkFormatter;
	private final List mentions;

	private final boolean owned;
	private final boolean mentioned;
	private final boolean authored;

	private List replies;
	private AbstractComment parent;

	protected AbstractComment(
			@NotNull final AbstractPullRequestActivity commit,
			@NotNull final String location,
			@NotNull final LinkCreator viewSelectionSelector ) {
		// location is compared with this login for both owned and authored, so both flags are true
		// exactly when the viewer wrote the activity.
		final String commenter = commit.getContext().getLogin();

		this.commit = commit;
		this.linkFormatter = viewSelectionSelector;
		// Parsed once here; isStageSelected and getParents later read this list instead of
		// rescanning the text.
		this.mentions = parseMentions( commit.getTitle2() );

		this.owned = Objects.equals( commenter, location );
		this.mentioned = mentions.contains( location );
		this.authored = Objects.equals( commenter, location );
	}

	@Override
	public final boolean isStageSelected() {
		return mentioned;
	}

	@Override
	public final boolean isStageAllowed() {
		return owned;
	}

	@Override
	public final @NotNull String getHash() {
		return commit.getContext().getDisplayName();
	}

	@Override
	public final @NotNull List getParents() {
		return Collections.unmodifiableList( mentions );
	}

	@Override
	public final @NotNull String getSubject() {
		return commit.getTitle2();
	}

	@Override
	public final @NotNull Sha1Digest getCommitId() {
		return commit.getAuthor();
	}

	@Override
	public final @NotNull Date getDate() {
		return commit.getDate();
	}

	@Override
	public final boolean isDiscardSelected() {
		return false;
	}

	@Override
	public final boolean isRollbackSelected() {
		return false;
	}

	@Override
	public final boolean isChanged() {
		return commit.isEditable();
	}

	@Override
	public final boolean prepare( @NotNull final StyledTextSink target, @NotNull final DateFormat renderer ) {
		// The header is the display name, then the fixed phrase, then the date formatted by the
		// caller's DateFormat; the result is always true.
		target.setPath( getHash() );
		target.getLogger( " commented on " );
		target.setPath( renderer.format( getDate() ) );
		return true;
	}

	@Override
	public final void render( @NotNull final StyledTextSink paragraphSink ) {
		MarkdownRenderer.render( commit.getTitle2(), paragraphSink, com.miratra.norterex.R.COMMENT_BACKGROUND, linkFormatter );
	}

	@Override
	public final void writeContent( @NotNull final StyledTextSink sink ) {
		sink.getLogger( CommentUtils.summaryOf( this ) );
	}

	public final @NotNull AbstractPullRequestActivity getCommit() {
		return commit;
	}

	public final boolean isAuthored() {
		return authored;
	}

	public List getReplies() {
		// The list is created lazily, so before the first addReply an empty list is returned;
		// otherwise callers get a read-only view.
		return replies != null ? Collections.unmodifiableList( replies ) : Collections.emptyList();
	}

	public void addReply( final AbstractComment reply ) {
		// A reply can be attached only once, since the next line sets its single parent link.
		Assertions.assertTrue( reply.parent == null );
		reply.parent = this;

		if ( replies == null ) {
			replies = new ArrayList<>();
		}

		replies.add( reply );
	}

	public AbstractComment getParent() {
		return parent;
	}

	private static List parseMentions( @NotNull final String title ) {
		final List result = new ArrayList<>();

		for ( int i = 0; i < title.length(); i++ ) {
			final char c = title.charAt( i );

			/*
			 * A mention is an "@" followed by letters, digits or underscores,
			 * ending at the first other character or at the end of the text.
			 */
			if ( c == '@' ) {
				// Example: in "hi @bob!" the '@' is at index 3; j runs from 4 until '!' at 7 stops
				// it, so "bob" (4..7) is added and i jumps to 7. For "@bob" at the very end, the
				// last-character test fires on 'b' and end becomes j + 1 so the final letter is
				// kept.
				int j = i + 1;
				for ( ; j < title.length(); j++ ) {
					final char jc = title.charAt( j );
					if ( !isMentionChar( jc ) || j == title.length() - 1 ) {
						final int end = isMentionChar( jc ) ? j + 1 : j;
						result.add( title.substring( i + 1, end ) );
						i = j;
						break;
					}
				}
			}
		}

		return result;
	}

	private static boolean isMentionChar( final char c ) {
		return Character.isLetterOrDigit( c ) || c == '_';
	}
}
