/*
 * Exit status is 0 when the reply's first element is "ok", 1 on a wrong argument count or any
 * other reply, and 2 when the request throws.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norterex.InjectorConfig;
import norterex.Log;
import norterex.Logger2;
import norterex.SocketUtils;

/**
 * Entry point Git runs as the interactive rebase editor; it forwards the file argument to the
 * running NorteRex over a local socket.
 */
public final class SgRebaseInteractiveMain extends InjectorConfig
{
	public static void main(String[] args) throws IOException
	{
		// Exactly one argument, the file path, is accepted; anything else exits before any logging
		// or socket use.
		if (args.length != 1)
		{
			System.exit(1);
		}

		int port = InjectorConfig.getPort();
		long rebaseId = InjectorConfig.readIdProperty("norterex_rebase_id");

		InjectorConfig.setupLogging("rebase-interactive");
		Logger2 logger = Log.getLogger("rebase");
		logger.info("Rebase interactive " + rebaseId + " (args=" + Arrays.asList(args) + ")");

		try
		{
			// The request carries the rebase id first and the file path second.
			List paras = new ArrayList();
			paras.add(String.valueOf(rebaseId));
			paras.add(args[0]);

			if (!"ok".equals(SocketUtils.requestWithShutdown(
				port, "rebase-interactive", 1, false, (String[]) paras.toArray(new String[0])).getFirst()))
			{
				logger.info("result != OK");
				System.exit(1);
			}

			System.exit(0);
		}
		catch (Exception e)
		{
			logger.error(e);
			System.exit(2);
		}
	}
}
