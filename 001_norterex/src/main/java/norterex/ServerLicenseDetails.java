/*
 * Presents a server license response as BuildInfo2. The revision is the licensee name, with
 * LicenseKeys.anybodyLabel() as the fallback through ObjectUtils.orElse, and the branch is the
 * first email.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ServerLicenseDetails implements BuildInfo2
{
	final LicenseInfo2 response;


	ServerLicenseDetails (LicenseInfo2 response)
	{
		this.response = response;
	}


	@Override
	public String getRevision ()
	{
		return ObjectUtils.orElse(response.getName(), LicenseKeys.anybodyLabel());
	}

	@Override
	@Nullable
	public String getBranch ()
	{
		return response.getFirstEmail();
	}
}
