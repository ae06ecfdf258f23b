/*
 * Turns link data that starts with "#" into a norterex selectCommit URL carrying the whole data,
 * "#" included; data starting with "@", and any other data, yields null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLinkCreator implements LinkCreator
{
	public static final CommitLinkCreator INSTANCE = new CommitLinkCreator();

	private CommitLinkCreator()
	{
	}

	@Override
	public @Nullable String createLink ( @NotNull String data )
	{
		if ( data.startsWith( "#" ) )
		{
			return "norterex://selectCommit?" + data;
		}

		if ( data.startsWith( "@" ) )
		{
			return null;
		}

		return null;
	}
}
