/*
 * Parsed certificate for a repository URL at a commit, with its expiry. It keeps the exact signed
 * bytes it came from, so writeTo can persist them for RepositoryCertifier.load to verify again;
 * toString leaves those bytes out.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

class RepositoryCertificate
{
	@NotNull private final Sha1Digest commit;
	/**
	 * The parser fills this from the CertificationUntil field.
	 */
	@NotNull private final Date validUntil;
	@NotNull private final byte[] rawData;
	@NotNull public final String url;

	public RepositoryCertificate (@NotNull final String url, @NotNull final Sha1Digest commit, @NotNull final Date validUntil, @NotNull final byte[] rawData)
	{
		this.url = url;
		this.commit = commit;
		this.validUntil = validUntil;
		this.rawData = rawData;
	}

	@Override
	public String toString ()
	{
		return "url=" + this.url + ";commit=" + this.commit + ";validUntil=" + this.validUntil;
	}

	public @NotNull String getUrl ()
	{
		return this.url;
	}

	public @NotNull Sha1Digest getCommit ()
	{
		return this.commit;
	}

	public @NotNull Date getValidUntil ()
	{
		return this.validUntil;
	}

	public void writeTo (OutputStream target) throws IOException
	{
		target.write (this.rawData);
	}
}
