/*
 * Client that asks a license server to certify a repository URL at a given commit and turns signed
 * responses into RepositoryCertificate objects. certify builds a JSON request and sends it through
 * the inherited postRequest. Server responses and certificate files read by load both pass through
 * parseResponse. It checks the signature with the stored key pair before reading any field.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class RepositoryCertifier extends BaseLicenseClient
{
	private static final URL certifyUrl = EvaluationClient.resolveUrl ("certifyPublicRepository");

	@NotNull private final String majorVersion;
	private final int buildNumber;
	@NotNull private final ModPowPair signingKey;

	public static @NotNull RepositoryCertifier create (@NotNull final String majorVersion, final int buildNumber, @NotNull final UrlOpener urlOpener)
	{
		// This RSA key pair is used later to verify response signatures.
		final ModPowPair signingKey = ActivationRequest.getRsaKey ();
		return new RepositoryCertifier (majorVersion, buildNumber, signingKey, urlOpener);
	}

	private RepositoryCertifier (@NotNull final String majorVersion, final int buildNumber, @NotNull final ModPowPair signingKey, @NotNull final UrlOpener urlOpener)
	{
		super (urlOpener);

		this.majorVersion = majorVersion;
		this.buildNumber = buildNumber;
		this.signingKey = signingKey;
	}

	@Override
	protected @NotNull RepositoryCertificate parseResponse (@NotNull byte[] rawData) throws ConfigException
	{
		final SignatureVerifier verifier = new SignatureVerifier (this.signingKey.first, this.signingKey.second, true);
		// Fields are read only from the verified settings, never from the raw bytes.
		final Settings2 settings = verifier.verifyStream (new ByteArrayInputStream (rawData));

		final String url = settings.getString ("Url");
		final String commitId = settings.getString ("Commit");
		final Date validUntil = settings.getInstant ("CertificationAt");
		final Date certificationUntil = settings.getDate ("CertificationUntil", true);
		// All four fields must be present; CertificationAt is checked but only CertificationUntil
		// becomes the certificate's expiry.
		if (url == null || commitId == null || validUntil == null || certificationUntil == null)
			throw new ConfigException ();

		final Sha1Digest commit;
		try
		{
			// A malformed commit id also becomes a ConfigException, so load treats it like any
			// other unparsable file.
			commit = ObjectIds.parseIdChecked (commitId);
		}
		catch (GitException e)
		{
			throw new ConfigException ();
		}
		return new RepositoryCertificate (url, commit, certificationUntil, rawData);
	}

	public @NotNull RepositoryCertificate certify (@NotNull final String url, @NotNull final Sha1Digest commit, @Nullable final String email, @NotNull final SignedLicense signedLicense)
	{
		// The result is cast to RepositoryCertificate, the type parseResponse returns.
		final RepositoryCertificate certificate = (RepositoryCertificate) this.postRequest (certifyUrl, buildRequestJson (this.majorVersion, this.buildNumber, url, commit, email, signedLicense));

		return certificate;
	}

	public @Nullable RepositoryCertificate load (final @NotNull Path certificatePath) throws LicenseException
	{
		try
		{
			// Stored files get the same signature check as fresh responses.
			return this.parseResponse (Files.readAllBytes (certificatePath));
		}
		catch (NoSuchFileException e)
		{
			// A missing file means no certificate yet, so this returns null rather than throwing.
			return null;
		}
		catch (ConfigException e)
		{
			// We could not parse the certificate. Act as if we could not find the certificate.
			return null;
		}
		catch (IOException e)
		{
			// NoSuchFileException is caught above because it is itself an IOException; any other
			// I/O error propagates as LicenseException.
			throw LicenseException.wrapIo (e);
		}
	}

	private static String buildRequestJson (@NotNull String majorVersion, int buildNumber, @NotNull String url, @NotNull Sha1Digest commit, @Nullable String email, @NotNull SignedLicense signedLicense)
	{
		try
		{
			// writeObject throws IOException undeclared; this keeps the catch clause valid
			if (false) throw (IOException) null;
			final JSONObject result = new JSONObject ();
			result.put ("Product", "NorteRex");
			result.put ("MajorVersion", majorVersion);
			result.put ("BuildNumber", buildNumber);
			result.put ("Url", url);
			result.put ("Commit", commit.toHexString ());
			// A null email is sent as an empty string, so the field is always present.
			result.put ("Email", StringUtils.nullToEmpty (email));
			// The signature bytes are Base64 encoded, and that ASCII output decodes as UTF-8
			// without loss.
			result.put ("License", new String (Base64.getEncoder ().encode (signedLicense.getSignature ()), StandardCharsets.UTF_8));

			final StringWriter writer = new StringWriter ();
			// Indents nested output with two spaces.
			final PrettyJsonWriter jsonWriter = new PrettyJsonWriter ("  ", writer);
			jsonWriter.writeObject (result);
			return writer.toString ();
		}
		catch (IOException e)
		{
			// Writing to a StringWriter involves no real I/O, so a failure here is treated as a
			// bug.
			throw new BugException (e);
		}
	}
}
