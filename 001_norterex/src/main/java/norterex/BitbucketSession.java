package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketSession
{
	@NotNull
	private final String name;
	@NotNull
	private final BitbucketAccountEntry provider;

	public BitbucketSession(@NotNull String name, @NotNull BitbucketAccountEntry provider)
	{
		this.name = name;
		this.provider = provider;
	}

	@NotNull
	public String getName()
	{
		return name;
	}

	public BitbucketOAuthApp getClientType()
	{
		// Returns the account entry's client type.
		return provider.getClientType();
	}

	public void closeProvider()
	{
		// Only the account entry's cached token is cleared; the entry itself stays referenced.
		provider.clearCachedToken();
	}
}
