/*
 * Value object pinning a comment to a line of a file, with an old flag; equality and hashing use
 * all three fields.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommentAnchor {
	private final FsPath file;
	private final int line;
	private final boolean old;

	public static CommentAnchor of( final FsPath file, final int line, final boolean old ) {
		return new CommentAnchor( file, line, old );
	}

	public static CommentAnchor ofPreviousLine(
			final FsPath file,
			final int line,
			final boolean old ) {
		return new CommentAnchor( file, Math.max( 0, line - 1 ), old );
	}

	private CommentAnchor( final FsPath file, final int line, final boolean old ) {
		this.file = file;
		this.old = old;
		this.line = line;
	}

	@Override
	public String toString() {
		// Gives the relative path, a colon and the line, with "[old]" appended only when old is
		// set.
		return file.toRelativeString() + ":" + line + ( old ? "[old]" : "" );
	}

	@Override
	public int hashCode() {
		return file.hashCode() ^ line ^ ( old ? 1 : 0 );
	}

	@Override
	public boolean equals( final Object other ) {
		// An exact class match is required, so a subclass instance never equals a CommentAnchor.
		if ( null == other || other.getClass() != getClass() ) {
			return false;
		} else {
			final CommentAnchor otherElement = (CommentAnchor) other;
			return Objects.equals( file, otherElement.file ) && line == otherElement.line && old == otherElement.old;
		}
	}

	public @NotNull FsPath getFile() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public boolean isOld() {
		return old;
	}
}
