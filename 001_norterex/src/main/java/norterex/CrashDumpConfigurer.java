/*
 * On Windows only, scans the JVM's startup arguments for the core-dump or minidump-on-crash flag
 * and, for each match, sets the process working directory to the absolute settings path, so dumps
 * written to the working directory land there.
 */
package norterex;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CrashDumpConfigurer {
	public static void configureCrashDumps(@NotNull AppPaths context, @NotNull Logger2 log) {
		if (!Platform2.isWindows()) {
			return;
		}
		try {
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			List<String> jvmArgs = runtime.getInputArguments();
			for (String arg : jvmArgs) {
				if (arg.equals("-XX:+CreateCoredumpOnCrash") || arg.equals("-XX:+CreateMinidumpOnCrash")) {
					String settingsPath = PathUtils.getAbsolutePath(context.getSettingsPath());
					log.info("Crash dumps enabled, setting working directory to " + settingsPath);
					WorkingDirectory.setWorkingDirectory(settingsPath);
				}
			}
		} catch (Throwable e) {
			// Any failure, including a native library load error, is only logged so the caller
			// continues.
			log.error(e.getMessage(), e);
		}
	}
}
