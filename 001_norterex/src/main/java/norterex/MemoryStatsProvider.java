/*
 * Adds Windows memory and GUI object counts to exception descriptions and to extra report fields.
 * describe starts from the default description and, only for OutOfMemoryError or SWT errors and
 * exceptions with ERROR_NO_HANDLES or code 36, appends a bracketed stats block built by
 * getAdditionalFields. On other platforms the field list is empty, so descriptions stay unchanged.
 */
package norterex;

import com.sun.jna.IntegerType;
import com.sun.jna.platform.win32.WinBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.jetbrains.annotations.Nullable;

public class MemoryStatsProvider implements ExceptionDescriber, ExtraFieldsProvider {
	@Nullable
	@Override
	public String describe(Throwable e) {
		String s = DEFAULT.describe(e);
		if (!isOutOfMemoryOrSwtResourceError(e)) {
			return s;
		}
		List<Pair<String, String>> stats = getAdditionalFields();
		if (stats.isEmpty()) {
			return s;
		}
		// For a default description d the result reads "d [STATS availPageFile=1024m
		// totalPageFile=... sessionUserObjects=312]"; a null description yields only the bracketed
		// block.
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			sb.append(s);
			sb.append(" ");
		}
		sb.append("[STATS");
		for (Pair<String, String> p : stats) {
			sb.append(" ");
			sb.append(p.first);
			sb.append("=");
			sb.append(p.second);
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public List<Pair<String, String>> getAdditionalFields() {
		if (!Platform2.isWindows()) {
			return Collections.emptyList();
		}

		// On Windows the list always holds eight pairs in this fixed order, and each pair whose
		// query returned null gets "?" as its value.
		List<Pair<String, String>> stats = new ArrayList<>();

		WinBase.MEMORYSTATUSEX memoryStatus = WindowsMemoryStats.getGlobalMemoryStatus();
		stats.add(new Pair<>("availPageFile",
				memoryStatus == null ? "?" : formatMegabytes(memoryStatus.ullAvailPageFile)));
		stats.add(new Pair<>("totalPageFile",
				memoryStatus == null ? "?" : formatMegabytes(memoryStatus.ullTotalPageFile)));
		stats.add(new Pair<>("totalPhys",
				memoryStatus == null ? "?" : formatMegabytes(memoryStatus.ullTotalPhys)));

		ProcessMemoryCounters processMemoryCounters = WindowsMemoryStats.getProcessMemoryInfo();
		stats.add(new Pair<>("privateBytes",
				processMemoryCounters == null ? "?" : formatMegabytes(processMemoryCounters.PrivateUsage)));

		GuiResourceCounts guiResources = WindowsMemoryStats.getGuiResources();
		stats.add(new Pair<>("processGdiObjects",
				guiResources == null ? "?" : String.valueOf(guiResources.processGdiObjects)));
		stats.add(new Pair<>("processUserObjects",
				guiResources == null ? "?" : String.valueOf(guiResources.processUserObjects)));
		stats.add(new Pair<>("sessionGdiObjects",
				guiResources == null ? "?" : String.valueOf(guiResources.sessionGdiObjects)));
		stats.add(new Pair<>("sessionUserObjects",
				guiResources == null ? "?" : String.valueOf(guiResources.sessionUserObjects)));

		return stats;
	}

	public static final MemoryStatsProvider INSTANCE = new MemoryStatsProvider();

	private static boolean isOutOfMemoryOrSwtResourceError(Throwable e) {
		if (e instanceof OutOfMemoryError) {
			return true;
		}
		if (e instanceof SWTError) {
			SWTError se = (SWTError) e;
			return se.code == SWT.ERROR_NO_HANDLES || se.code == 36;
		}
		if (e instanceof SWTException) {
			SWTException se = (SWTException) e;
			return se.code == SWT.ERROR_NO_HANDLES || se.code == 36;
		}
		return false;
	}

	private static String formatMegabytes(IntegerType value) {
		// Integer division truncates: 3,221,225,472 bytes gives 3072m, and anything under one
		// mebibyte gives 0m.
		return value.longValue() / 1024L / 1024L + "m";
	}
}
