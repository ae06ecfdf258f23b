/*
 * Loads the signed license from the settings directory or, failing that, a time-limited
 * evaluation, and exposes whichever was found through BuildInfoProvider. open first validates the
 * license file. Only when that yields nothing does it read the cached evaluation file. If that
 * cache is missing or expired while a license file exists, it fetches a new evaluation from the
 * client and caches its bytes. At most one of getInfo and getExtra returns non-null. activate
 * validates a new license input through the same path used for the file.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseManager implements BuildInfoProvider
{
	@Nullable
	private final BuildInfo2 serverLicense;
	@Nullable
	private final Evaluation cachedLicense;

	@NotNull
	private final LicenseStore locator;
	/**
	 * Path of the cached evaluation file, not of the license key; getLicenseFile returns the
	 * locator's target file instead.
	 */
	@NotNull
	private final Path licenseFile;


	@NotNull
	public static LicenseManager open (@NotNull AppPaths appPaths, @NotNull String licenseFilePrefix, @NotNull String evaluationFile, @NotNull final SyncInitializer2 backend)
	{
		final LicenseStore locator = new LicenseStore(appPaths.getDefaultSettingsDir(), licenseFilePrefix);
		final Path settingsDir = appPaths.getSettingsPath();
		locator.setTargetDirectory(settingsDir);

		final Path cachedLicensePath = settingsDir.resolve(evaluationFile);

		SignedLicense serverLicense = readLicenseFile(locator);
		if (serverLicense == null)
		{
			Evaluation cachedLicense = loadCachedLicense(cachedLicensePath, backend);
			// This branch is reached only when the license file exists but failed validation,
			// since readLicenseFile returns null both for a missing file and for one that throws.
			// A missing license file never triggers a fetch.
			if (cachedLicense == null && Files.isRegularFile(locator.getTargetFile()))
			{
				try
				{
					// The fetched evaluation is assigned before the write. If only the write
					// fails, the evaluation is still used for this session and the failure is
					// logged.
					cachedLicense = createClient(backend).fetchEvaluation();
					try (OutputStream out = Files.newOutputStream(cachedLicensePath))
					{
						FileUtils2.copyStream(new ByteArrayInputStream(cachedLicense.getData()), out);
					}
				}
				catch (LicenseException|IOException e)
				{
					logger().error(e.getMessage(), e);
				}
			}

			return new LicenseManager(null, cachedLicense, locator, cachedLicensePath);
		}
		else
			return new LicenseManager(new ServerLicenseDetails(serverLicense.getInfo()), null, locator, cachedLicensePath);
	}

	@NotNull
	public static EvaluationClient createClient (@NotNull SyncInitializer2 backend)
	{
		// Builds a new client on each call. The repository path is passed as a supplier, so it is
		// read only when the client asks for it, and proxy syncs come from the backend through
		// BackendSyncService.
		final DeepGitBuildInfo info = DeepGitBuildInfo.getInstance();
		return EvaluationClient.create(
			"DeepGit",
			info.getDownloadUrl(),
			info.getBuildNumber(),
			MachineId.detect(),
			VirtualMachineDetector.detect(),
			() -> GitUser.getRepoPath(),
			new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), new BackendSyncService(backend)), backend)
		);
	}


	private LicenseManager (@Nullable BuildInfo2 serverLicense, @Nullable Evaluation cachedLicense, @NotNull LicenseStore locator, @NotNull Path licenseFile)
	{
		this.serverLicense = serverLicense;
		this.cachedLicense = cachedLicense;

		this.locator = locator;
		this.licenseFile = licenseFile;
	}

	@Override
	@Nullable
	public BuildInfo2 getInfo()
	{
		return serverLicense;
	}

	@Override
	@Nullable
	public Evaluation getExtra()
	{
		return cachedLicense;
	}


	@Nullable
	public Path getLicenseFile ()
	{
		return locator.getTargetFile();
	}


	@NotNull
	public SignedLicense activate (InputStreamOpener opener) throws IOException, InvalidConfigException
	{
		try
		{
			return validateKey(opener, locator);
		}
		catch (ConfigException e)
		{
			// Only ConfigException is mapped; an IOException from reading the input propagates
			// unchanged.
			throw new InvalidConfigException();
		}
	}


	@Nullable
	private static Evaluation loadCachedLicense (@NotNull Path cachedLicense, @NotNull SyncInitializer2 backend)
	{
		try
		{
			Evaluation existing = createClient(backend).confirmEvaluation(Files.readAllBytes(cachedLicense));
			// Expiry is inclusive, so a validUntil equal to the current millisecond still counts.
			// An expired file returns null without a log entry, a missing file is ignored, and
			// other read or check errors are logged as warnings.
			if (existing.getValidUntil().getTime() >= System.currentTimeMillis())
				return existing;
		}
		catch (NoSuchFileException e)
		{
			/* Nothing to load */
		}
		catch (IOException|LicenseException e)
		{
			logger().warn(e.getMessage());
		}
		return null;
	}

	@Nullable
	private static SignedLicense readLicenseFile(@NotNull LicenseStore locator)
	{
		final Path licenseFile = locator.getTargetFile();
		// A directory or missing path yields null without logging; read or validation errors are
		// logged and also give null.
		if (Files.isRegularFile(licenseFile))
		{
			try
			{
				final InputStreamOpener opener = new FileLicenseSource(licenseFile);
				return validateKey(opener, locator);
			}
			catch (ConfigException|IOException e)
			{
				logger().error(e.getMessage(), e);
			}
		}
		return null;
	}

	private static Logger2 logger ()
	{
		return Log.getLogger("deepgit.license");
	}


	
	@NotNull
	private static SignedLicense validateKey (@NotNull InputStreamOpener opener, @NotNull LicenseStore locator) throws IOException, ConfigException
	{
		// Any ConfigException or IOException from the locator reaches the caller: readLicenseFile
		// logs them, and activate rethrows them.
		return locator.fetchLicense(opener, 
			"E4d-hsNMx-OAyrt-KyWef-p9KIF-ZgWxN-Ttz<T-dGHlW-n9kwZ-sSRrX-V54wt-pX9qi-bxIdF-ZX1Sx-jXtEl->7Tvb-tgevJ->qDYx-913Y5-QuvOU-Xigzg-MRztM-7dVgE-4uBMu-MI2Jv-6nT4T-TySOn-taEaI-Tpiw8-<R9e1-xmKX>-PyiNN-q7OG<-IgJ51-imQpX-PohYi-CkVyl-KkXBO-<V>Yq-wrnsz->30>j-sli73-ZuaQc-Lw<9Q-7>N24-FX12M-w4gIn->mlX0-pEIAz-xmRM6-WLyA7-AbIRC-ghmfL-teCFJ-rfBCl-YvVYC-uXPKI-m<j8y-<57Bs-BRmRM-jioDt-QDtlt-a02ll-E0dGy-2qV52-9ABHT-zhWGD-0LhoB-WQRg1-vbnaY-qOIka-RwtXI-sjS9o-VhH2J-R>QLQ-rSC6w-s4Amq-1nrUu-2<VSk-QOEwn-e7od0-evVTR-3i>3w-H8Gia-nKXYs-DnLHq-YsBFN-EilmY-qGeE3-Aecyd-UESh6-zU0EL-Hj5KE-5wxuP-mbSta-eg2Qb-oNNSl-UijRW-dL5>k-qc3Ha->BEPq-nToI9-P6FWh-YtrAo-dpChg-RX3Ei-iFycd-xa14J-sopxk-Dyibr-qY3MA-bUXDv-tMWEG-SA3RY-YPgMJ-PYAeb-5Vgtj-svZba-pX0fS-0AP3w-nXBhv-yh4r3-vPLW<-yAi4X-ct0Li-6n8uC-eJqbm-zwLjk-Ocvd1-azQxC-rzWm<-CnIBB-Caqpy-faLaz-32qD5-IJbci-6Volb",
			"2r-0UGqw-R2xWn-xGoBf-31mVu-8gRik-PCwKK-QADte-Rjzsa-Rf1Xs-oWuFF-9vMa5-jmr2W-Jfped-VvadA-cWJQ1-a9LZ2-O3ICX-lxqcR-L9bNI-<p>gw-dMk5j-7WqTA-lpOzX-kE>gC-wUTCD-xldxg-lw65O-0MrAA-K>gEh-BL37J-Mhzds-Gm2>Z-HsUd<-udEXh-IotKw-49s00-mbISO-a3eEo-6w3Hk-f5ciN-1bjkj-Ijygf-7NqQo-aj>6v-fWoqU-hvctv-eCi5K-LySgU-Rs3Ly-aFj2I-QXhca-r3TLA-eOFxu-vYIIj-Ot55L->MEeF-JYgqK-gf7mJ-ebr0P-4q5dV-axQyw-eT5I2-8vnwl-v8Sgc-3a6ek-<sduf-x4Amx-R6tdh",
			true,
			null
		);
	}
}
