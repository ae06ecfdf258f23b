/*
 * JNA mapping of GetProcessMemoryInfo; cb is the byte size of the counters structure.
 */
package norterex;

import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;

interface PsapiLibrary extends StdCallLibrary {
	boolean GetProcessMemoryInfo(WinNT.HANDLE Process, ProcessMemoryCounters ppsmemCounters, int cb);
}
