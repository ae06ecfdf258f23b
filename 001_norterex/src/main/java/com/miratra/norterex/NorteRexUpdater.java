/*
 * Entry point for the updater: sets the system-property prefix and the application identity first,
 * then hands the arguments to CacheFileProvider for the current build.
 */
package com.miratra.norterex;

import java.io.IOException;

import norterex.AppInfo;
import norterex.GitUser;
import norterex.SystemProperties;
import norterex.NorteRexBuild;

public class NorteRexUpdater
{
	public static void main(String[] args) throws IOException
	{
		SystemProperties.setPrefix("norterex");

		GitUser.setIdentity(
			"NorteRex", "NorteRex",
			"support@vendor.example", "sales@vendor.example",
			"vendor");

		new CacheFileProvider(NorteRexBuild.getInstance()).run(args);
	}
}
