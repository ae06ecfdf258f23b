/*
 * Writes a heap dump into the settings folder, named after the build number and current time, then
 * reports success or failure in a dialog attached to the given ShellScope. The HotSpot diagnostic
 * bean proxy is created on first use and kept in a static field that all instances share.
 */
package norterex;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HeapDumpTask extends Action {
	private final AppPaths context;
	private final LicenseStatus appInfo;
	private final ShellScope notifier;

	public HeapDumpTask(AppPaths context, LicenseStatus appInfo, ShellScope notifier) {
		this.context = context;
		this.appInfo = appInfo;
		this.notifier = notifier;
	}

	@Override
	protected void execute() {
		// The name follows heap-dump-<build>-<yyMMdd-HHmmss>.hprof with US-locale digits, so build
		// 812 gives heap-dump-812- followed by the formatted time and .hprof.
		final Path file = context.getSettingsPath().resolve("heap-dump-" + appInfo.getBuildNumber() + "-"
				+ new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).format(new Date()) + ".hprof");
		dumpHeap(file);
	}

	private void dumpHeap(Path file) {
		String path = PathUtils.getAbsolutePath(file);
		try {
			if (heapMXBean == null) {
				try {
					heapMXBean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
							"com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
				} catch (Exception e) {
					// Wrapping the proxy failure sends it to the same catch as a JVM that rejects
					// dumpHeap, so the user sees the unsupported-feature dialog.
					throw new UnsupportedOperationException(e);
				}
			}
			// true restricts the dump to reachable objects; the call throws IOException when the
			// file cannot be written, for example when it already exists.
			heapMXBean.dumpHeap(path, true);

			MessageDialog2.info("scCreateHeapDumpSuccess", "Create Heap Dump", "Successfully created heap dump.",
					"Please zip the file\n" + FileNames.toDisplayName(file) + "\nand send it to "
							+ GitUser.getCommitterName() + " for investigation.",
					false, notifier).show(OptionHandler.NO_OP);
		} catch (UnsupportedOperationException e) {
			MessageDialog2.error("scCreateHeapDumpFailureUnsupportedOperation", "Create Heap Dump",
					"Could not create the heap dump.",
					"Most likely this Java Virtual Machine does not support this feature.",
					true, notifier)
					.show(OptionHandler.NO_OP);
		} catch (IOException e) {
			// This warning dialog is shown like the other two.
			MessageDialog2.warn("scCreateHeapDumpFailureIO", "Create Heap Dump", "Could not create the heap dump.",
					"It might be there are permission problems writing to\n" + FileNames.toDisplayName(file)
							+ "\n\nDetails: " + e.getMessage(),
					false, notifier).show(OptionHandler.NO_OP);
		}
	}

	private static volatile HotSpotDiagnosticMXBean heapMXBean;
}
