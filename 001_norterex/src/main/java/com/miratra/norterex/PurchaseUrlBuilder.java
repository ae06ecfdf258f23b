/*
 * Builds purchase page URLs, adding a cn/ segment for the Chinese site. buildUrl delegates to the
 * static buildPurchaseUrl. buildLicenseUrl puts the given license key ahead of the query.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActivationManager;
import norterex.RegistrationLinks;

public final class PurchaseUrlBuilder extends RegistrationLinks
{
	private final ActivationManager license;
	private final boolean chineseSite;

	/**
	 * The query is appended verbatim. For example, "a=b" on the Chinese site gives
	 * ".../cn/norterex/purchase?a=b".
	 */
	@NotNull
	public static String buildPurchaseUrl(final String query, final boolean chineseSite)
	{
		final StringBuilder url = new StringBuilder();
		url.append("https://www.vendor.example/");
		if (chineseSite)
		{
			url.append("cn/");
		}
		url.append("norterex/purchase?");
		url.append(query);
		final String result = url.toString();
		return result;
	}

	public PurchaseUrlBuilder(@NotNull final ActivationManager license, final boolean chineseSite)
	{
		this.license = license;
		this.chineseSite = chineseSite;
	}

	@Override
	@Nullable
	protected String getLicenseKey()
	{
		// Reads the license text from the ActivationManager on each call.
		return this.license.getLicenseText();
	}

	@Override
	protected String buildLicenseUrl(final String licenseKey, final String query)
	{
		final StringBuilder url = new StringBuilder();
		url.append("https://www.vendor.example/");
		if (this.chineseSite)
		{
			url.append("cn/");
		}
		// This path has a slash before the ?. For example, license K with query a=b gives
		// .../norterex/purchase/?license=K&a=b, while buildPurchaseUrl gives
		// .../norterex/purchase?a=b.
		url.append("norterex/purchase/?license=");
		url.append(licenseKey);
		url.append('&');
		url.append(query);
		return url.toString();
	}

	@Override
	protected String buildUrl(final String query)
	{
		return buildPurchaseUrl(query, this.chineseSite);
	}
}
