/*
 * Adds a nullable root URL and account name to ProviderInfo.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface StashAccountInfo extends ProviderInfo {

	@Nullable
	ResourceUri getRootUrl();

	@Nullable
	String getAccount();

}
