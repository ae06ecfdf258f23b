/*
 * Records a server certificate's URL with its MD5 and SHA fingerprints, built either from an X509
 * certificate or from a PrefsNode. The URL and fingerprints are fixed after construction; only the
 * attached settings node changes, and saveTo sets it.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ServerCertificateInfo {
	private final String url;
	private final String md5;
	private final String sha;

	private PrefsNode settings;

	public static boolean sameFingerprint(ServerCertificateInfo info1, ServerCertificateInfo info2) {
		// Only the fingerprints are compared, not the URL; Objects.equals makes two null values
		// count as equal.
		return Objects.equals(info1.md5, info2.md5) && Objects.equals(info1.sha, info2.sha);
	}

	@Deprecated
	public static ServerCertificateInfo fromCertificate(String url, X509Certificate certificate) throws CertificateException {
		// No settings node is attached until saveTo is called.
		return new ServerCertificateInfo(null, url, PromptingTrustManager.fingerprint(certificate, "MD5"), PromptingTrustManager.fingerprint(certificate, "SHA"));
	}

	@Nullable
	public static ServerCertificateInfo fromSettings(PrefsNode settings) {
		String url = settings.getString("url", null);
		String md5 = settings.getString("md5", null);
		String sha = settings.getString("sha", null);

		// Any missing key gives null, so a partly written node is not loaded.
		if (url == null || md5 == null || sha == null)
			return null;

		return new ServerCertificateInfo(settings, url, md5, sha);
	}

	private ServerCertificateInfo(@Nullable PrefsNode settings, String url, String md5, String sha) {
		this.settings = settings;
		this.url = url;
		this.md5 = md5;
		this.sha = sha;
	}

	@Override
	public String toString() {
		return url + " (md5=" + md5 + ";sha=" + sha + ")";
	}

	@Nullable
	public PrefsNode getSettings() {
		return settings;
	}

	public void saveTo(@NotNull PrefsNode settings) {
		this.settings = settings;
		settings.putString("url", url);
		settings.putString("md5", md5);
		settings.putString("sha", sha);
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public String getSha() {
		return sha;
	}
}
