/*
 * Reads Windows memory figures through JNA: global memory status, the current process's memory
 * counters, and GUI object counts for the process and the session. Each query returns null instead
 * of throwing on any failure, which MemoryStatsProvider shows as "?".
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;

public class WindowsMemoryStats {
	static WinBase.MEMORYSTATUSEX getGlobalMemoryStatus() {
		try {
			WinBase.MEMORYSTATUSEX memoryStatus = new WinBase.MEMORYSTATUSEX();
			return Kernel32.INSTANCE.GlobalMemoryStatusEx(memoryStatus)
					? memoryStatus
					: null;
		} catch (Throwable e) {
			// ignore
			return null;
		}
	}

	static ProcessMemoryCounters getProcessMemoryInfo() {
		try {
			ProcessMemoryCounters processMemoryCounters = new ProcessMemoryCounters();
			// psapi is loaded again on every call, and the structure's own size() is passed as cb.
			PsapiLibrary psapi = Native.load("psapi", PsapiLibrary.class);
			return psapi.GetProcessMemoryInfo(
					Kernel32.INSTANCE.GetCurrentProcess(),
					processMemoryCounters,
					processMemoryCounters.size())
					? processMemoryCounters
					: null;
		} catch (Throwable e) {
			// ignore
			return null;
		}
	}

	static GuiResourceCounts getGuiResources() {
		try {
			GuiResourceCounts guiResourceCounts = new GuiResourceCounts();

			User32Library user32 = Native.load("user32", User32Library.class);
			// handle value -2 queries the counts of the current session instead of a single process
			WinNT.HANDLE currentSession = new WinNT.HANDLE(Pointer.createConstant(-2));

			// 0 and 1 select GDI and USER object counts in GetGuiResources.
			int GR_GDIOBJECTS = 0;
			int GR_USEROBJECTS = 1;

			guiResourceCounts.processGdiObjects = user32.GetGuiResources(Kernel32.INSTANCE.GetCurrentProcess(), GR_GDIOBJECTS);
			guiResourceCounts.processUserObjects = user32.GetGuiResources(Kernel32.INSTANCE.GetCurrentProcess(), GR_USEROBJECTS);

			guiResourceCounts.sessionGdiObjects = user32.GetGuiResources(currentSession, GR_GDIOBJECTS);
			guiResourceCounts.sessionUserObjects = user32.GetGuiResources(currentSession, GR_USEROBJECTS);

			return guiResourceCounts;
		} catch (Throwable e) {
			// ignore
			return null;
		}
	}
}
