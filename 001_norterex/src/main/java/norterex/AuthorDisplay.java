/*
 * Maps each display choice to the label stored in preferences; fromLabel turns a stored label back
 * into a value.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the type of author display to user.
 */
public enum AuthorDisplay
{
	author( "author" ),
	committer( "committer" ),
	none( "none" );

	final String label;

	AuthorDisplay(String label)
	{
		this.label = label;
	}

	/**
	 * Matching is exact and case-sensitive; null or any other label returns def.
	 */
	static AuthorDisplay fromLabel(@Nullable String label, AuthorDisplay def)
	{
		if (author.label.equals( label ))
			return author;
		else if (committer.label.equals( label ))
			return committer;
		else if (none.label.equals( label ))
			return none;
		else
			return def;
	}
}
