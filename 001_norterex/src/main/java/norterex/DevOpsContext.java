/*
 * Supplies a DevOps connection with its credential store, license type, proxy settings and an
 * executor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface DevOpsContext {

	@NotNull CredentialStore getCredentialStore();

	@NotNull HasLicenseType getLicenseType();

	@NotNull ProxySettings getProxySettings();

	Executor getExecutor();
}
