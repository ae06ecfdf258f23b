/*
 * Eagerly created singleton holding this release's build metadata. The constructor reads the build
 * number, build date and commit id from bundled resources and derives the display version, version
 * label, full identifier and preview expiry once. Date queries then compare the current time
 * against limits built from the release date and a fixed cutoff date. Because the channel is fixed
 * to preview, the preview parts are always set.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NorteRexBuild implements LicenseStatus
{
	/**
	 * Created when the class initializes, so build resources are read on first use of the class.
	 */
	private static final NorteRexBuild INSTANCE = new NorteRexBuild();

	private final Date previewExpiry;
	/**
	 * Field initializers run before the constructor body, so this is already set when releaseDate
	 * is derived from it.
	 */
	private final Date cutoffDate = DateUtils.createDate (2024, 11, 6);
	private final int buildNumber;
	private final Date releaseDate;
	private final String commitId;
	private final String displayVersion;
	private final String versionLabel;
	private final String identifier;

	public static NorteRexBuild getInstance ()
	{
		return INSTANCE;
	}

	private NorteRexBuild ()
	{
		final BuildInfo info = BootloaderHelper.loadBuildInfo ("/norterex/build");
		this.buildNumber = info.getBuildNumber ();
		this.releaseDate = DateUtils.laterDate (info.getBuildDate (), this.cutoffDate);
		// readProperty yields "?" when the resource is missing or unreadable and an empty string
		// when the key is absent, never null.
		this.commitId = readProperty ("norterex.commit", "id");

		boolean downloadable = isDownloadable ();
		final String downloadKey = this.getDownloadUrl ();

		final String previewIdentifier = downloadable ? " Preview" : "";
		// Keeps the last three digits of the build number, zero-padded: build 12345 gives
		// "25.1.345" and build 7 gives "25.1.007".
		final String versionName = downloadKey + "." + String.format ("%03d", Integer.valueOf (this.buildNumber % 1000));

		this.displayVersion = versionName + previewIdentifier;
		this.versionLabel = downloadKey + previewIdentifier;
		// For build 7 and commit abc this gives "25.1.007+preview+abc".
		this.identifier = versionName + (downloadable ? "+preview" : "") + (this.commitId != null ? "+" + commitId : "");
		// Preview builds expire 30 days after the release date; otherwise this is null, which
		// getPreviewStatus reports as null.
		this.previewExpiry = downloadable ? new Date (this.releaseDate.getTime () + TimeUnit.DAYS.toMillis (30)) : null;
	}

	@Override
	@NotNull
	public String getSettingsKey ()
	{
		return "miratra.norterex.release-" + this.getDownloadUrl ();
	}

	@Override
	public Date getReleaseDate2 ()
	{
		return this.releaseDate;
	}

	@Override
	public int getBuildNumber ()
	{
		return this.buildNumber;
	}

	@Override
	@Nullable
	public String getVersionName ()
	{
		// Returns the first eight characters of the commit id, or null when it has eight or fewer,
		// which covers the "?" fallback and an empty id.
		if (this.commitId.length () <= 8)
			return null;
		return this.commitId.substring (0, 8);
	}

	@Override
	@NotNull
	public String getDescription2 ()
	{
		return this.displayVersion;
	}

	@Override
	@NotNull
	public String getDownloadUrl ()
	{
		return "25.1";
	}

	@Override
	public boolean isDownloadable ()
	{
		// With getChannel fixed to preview and the class final, this is true.
		return this.getChannel () != ReleaseChannel.release;
	}

	@Override
	@NotNull
	public Date getReleaseDate ()
	{
		// Returns a copy because Date is mutable, so callers cannot alter the cutoff field.
		return new Date (this.cutoffDate.getTime ());
	}

	@Override
	@NotNull
	public String getFileName ()
	{
		return this.displayVersion;
	}

	@Override
	public boolean isEnabled ()
	{
		return Expirable.isOlderThan (this.releaseDate, 183) || Expirable.isOlderThan (this.cutoffDate, 730);
	}

	@Override
	@NotNull
	public String getDescription ()
	{
		return "https://www.examplesoft.example/norterex/download/";
	}

	@Override
	public boolean isValidFor (@NotNull LicenseEvent event)
	{
		// True when the current time is past getLicenseExpiry for the event.
		return isExpired (this.getLicenseExpiry (event));
	}

	public String getIdentifier ()
	{
		return this.identifier;
	}

	public String getVersionLabel ()
	{
		return this.versionLabel;
	}

	public Date getPreviewExpiry ()
	{
		return this.previewExpiry;
	}

	public @Nullable Boolean getPreviewStatus ()
	{
		// With previewExpiry at day 30, the status is null until day 30, TRUE between day 30 and
		// day 58, and the debug-build flag after day 58.
		if (this.previewExpiry == null)
			return null;
		// 28 days after the preview expiry
		if (isExpired (new Date (this.previewExpiry.getTime () + 2419200000L)))
			return DebugFlags.isDebugBuild;
		else if (isExpired (this.previewExpiry))
			return Boolean.TRUE;
		return null;
	}

	public Date getLicenseExpiry (@NotNull LicenseEvent event)
	{
		// 730 days after the cutoff date
		final long cutoffLimit = this.cutoffDate.getTime () + 63072000000L;
		// getDays() counts 30-day blocks of 86400000 ms each: a value of 2 gives 60 days after the
		// release date, unless the cutoff limit is earlier, since the smaller limit wins.
		final long daysLimit = this.releaseDate.getTime () + event.getDays () * 30 * 86400000L;
		return new Date (Math.min (cutoffLimit, daysLimit));
	}

	public ReleaseChannel getChannel ()
	{
		return ReleaseChannel.preview;
	}

	private static boolean isExpired (Date expiry)
	{
		return new Date ().after (expiry);
	}

	private static String readProperty (String base, String key)
	{
		try
		{
			// The base name is resolved under "/norterex/", e.g. "norterex.commit" becomes
			// "/norterex/norterex.commit".
			URL url = ClassUtils.resourceUrl (NorteRexBuild.class, "/norterex/" + base);
			// A missing resource and an I/O failure both yield "?", which differs from the empty
			// string returned for an absent key.
			if (url == null)
				return "?";

			Properties props = new Properties ();
			try (InputStream stream = url.openStream ())
			{
				props.load (stream);
			}
			final String value = props.getProperty (key);
			return value != null ? value.trim () : "";
		}
		catch (IOException e)
		{
			return "?";
		}
	}
}
