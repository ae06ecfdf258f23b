package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The license files of the product: where they are stored, how they are read and which status a
 * license has for the running build.
 */
public class FileBasedLicense extends LicenseStore {
	@NotNull
	private final LicenseStatus productInfo;

	public FileBasedLicense(@NotNull Path directory, @NotNull String fileName, @NotNull LicenseStatus productInfo) {
		super(directory, fileName);
		this.productInfo = productInfo;
	}

	@NotNull
	public Path getPrimaryLicensePath() {
		return getTargetFile();
	}

	/**
	 * The file name an expired key is kept under.
	 */
	@NotNull
	public Path getSecondaryLicensePath() {
		return getDerivedTargetFile();
	}

	@NotNull
	public Path getLicenseDirectory() {
		return getTargetDirectory();
	}

	/**
	 * The first of the primary and the secondary license file that holds a readable license; null
	 * if neither does.
	 */
	@Nullable
	public Path getValidLicensePath() {
		// The primary file wins when both hold a readable license.
		if (readLicense(getPrimaryLicensePath()) != null) {
			return getPrimaryLicensePath();
		}
		if (readLicense(getSecondaryLicensePath()) != null) {
			return getSecondaryLicensePath();
		}
		return null;
	}

	/**
	 * Null if there is no such file or it does not hold a valid signed license.
	 */
	@Nullable
	public SignedLicense readLicense(@NotNull Path path) {
		if (!Files.isRegularFile(path)) {
			return null;
		}
		try {
			return parseLicense(new FileLicenseSource(path));
		} catch (IOException | ConfigException e) {
			Log.getLogger("sc.license").warn("Invalid license file " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Verifies the signature of a license and reads it. The signature can only be verified with
	 * the public key of this product, which these sources do not contain, so every license is
	 * refused.
	 */
	@NotNull
	public SignedLicense parseLicense(@NotNull InputStreamOpener source) throws IOException, ConfigException {
		throw new ConfigException();
	}

	/**
	 * The license file as it is stored, for showing it to the user.
	 */
	@NotNull
	public String getLicenseText(@NotNull SignedLicense license) {
		return new String(license.getSignature(), StandardCharsets.UTF_8);
	}

	/**
	 * The status of the license for the running build at the current time.
	 */
	@NotNull
	public LicenseStatus2 getLicenseStatus(@NotNull LicenseInfo2 info) {
		Date now = new Date();
		switch (info.getType()) {
		case evaluation:
			// isAfter is strict, so at the validUntil moment itself the evaluation is still
			// running.
			return isAfter(now, info.getValidUntil()) ? LicenseStatus2.EVALUATION_EXPIRED : LicenseStatus2.EVALUATION;
		case nonCommercial:
		case hobby:
			// The non-commercial limit is checked before the expiry date, so it applies even to an
			// unexpired license.
			if (productInfo.isValidFor(LicenseEvent.nonCommercialLimit)) {
				return LicenseStatus2.NON_COMMERCIAL_LIMIT;
			}
			if (isAfter(now, info.getValidUntil())) {
				return LicenseStatus2.EXPIRED;
			}
			// A null validUntil never expires, since isAfter is false without a limit.
			return productInfo.isValidFor(LicenseEvent.nonCommercialWarning) ? LicenseStatus2.NON_COMMERCIAL_EXPIRED : LicenseStatus2.VALID;
		default:
			if (isAfter(now, info.getValidUntil())) {
				return LicenseStatus2.EXPIRED;
			}
			// a build released after the free updates ended is not covered
			if (!info.isLifeLongUpdates() && isAfter(productInfo.getReleaseDate(), info.getFreeUpdatesUntil())) {
				return LicenseStatus2.UPDATE_REQUIRED;
			}
			return LicenseStatus2.VALID;
		}
	}

	/**
	 * Looks for a license at the default location (system property license.defaultPath) or at the
	 * given source and installs it if it is valid. Returns the license with its status, or null if
	 * there is none.
	 */
	@Nullable
	public Pair checkForUpdate(@Nullable Path source) {
		Path path = source != null ? source : getDefaultPath();
		// The installed file itself is not offered again as an update.
		if (path.equals(getPrimaryLicensePath())) {
			return null;
		}
		SignedLicense license = readLicense(path);
		if (license == null) {
			return null;
		}
		LicenseStatus2 status = getLicenseStatus(license.getInfo());
		// Only a VALID license is copied in; any other status is still returned so the caller can
		// explain it.
		if (status == LicenseStatus2.VALID) {
			try {
				copyFrom(path);
			} catch (IOException e) {
				// A failed copy is only logged; the license is still returned as VALID.
				Log.getLogger("sc.license").error("Failed to install license " + path, e);
			}
		}
		return new Pair(license, status);
	}

	/**
	 * The license of an evaluation which is confirmed up to demoUntil and ends at evaluationUntil.
	 */
	@NotNull
	public LicenseInfo2 createLicense(@NotNull Date demoUntil, @NotNull Date evaluationUntil) {
		return LicenseInfo2.createEvaluation(demoUntil, evaluationUntil);
	}

	@NotNull
	public LicenseSummary lookup(@NotNull LicenseInfo2 info) {
		String name = info.getName();
		return LicenseSummary.create(info, name != null ? name : "Unlicensed", null, null);
	}

	/**
	 * Whether the license does not cover the given date: it ended before, or the free updates did.
	 */
	public static boolean isExpiredAt(@NotNull LicenseInfo2 info, @NotNull Date date) {
		// && binds tighter than ||, so the free-updates date counts only without lifelong updates;
		// e.g. free updates until day 10 and date day 11 gives true.
		return isAfter(date, info.getValidUntil()) || !info.isLifeLongUpdates() && isAfter(date, info.getFreeUpdatesUntil());
	}

	@Nullable
	public static Date getExpiryDate(@NotNull LicenseInfo2 info) {
		return info.getValidUntil();
	}

	/**
	 * Whether date is not after limit; without a limit every date is.
	 */
	public static boolean isNotAfter(@Nullable Date limit, @NotNull Date date) {
		return !isAfter(date, limit);
	}

	private static boolean isAfter(@NotNull Date date, @Nullable Date limit) {
		// A null limit means no limit: no date is after it.
		return limit != null && date.after(limit);
	}
}
