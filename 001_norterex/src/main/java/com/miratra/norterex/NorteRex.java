package com.miratra.norterex;

import com.miratra.norterex.transport.askpass.SgCredentialsHelperMain;

import java.io.IOException;

/**
 * Single entry point serving both as the GUI launcher and as the Git credential helper.
 */
public final class NorteRex
{
	public static void main(String[] args) throws IOException
	{
		// Run as credential helper if the arguments ask for it...
		if (SgCredentialsHelperMain.runCredentialHelper(args))
		{
			return;
		}

		// ...otherwise start NorteRex
		new NorteRexLauncher(args).run();
	}
}
