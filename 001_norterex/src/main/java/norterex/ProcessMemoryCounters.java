package norterex;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;

/**
 * The PROCESS_MEMORY_COUNTERS_EX structure filled by GetProcessMemoryInfo.
 */
@Structure.FieldOrder({"cb", "PageFaultCount", "PeakWorkingSetSize", "WorkingSetSize", "QuotaPeakPagedPoolUsage",
		"QuotaPagedPoolUsage", "QuotaPeakNonPagedPoolUsage", "QuotaNonPagedPoolUsage", "PagefileUsage",
		"PeakPagefileUsage", "PrivateUsage"})
public class ProcessMemoryCounters extends Structure {
	// The fields must follow the native layout; SIZE_T follows pointer width, so the size differs
	// between 32- and 64-bit processes.
	public WinDef.DWORD cb;
	public WinDef.DWORD PageFaultCount;
	public BaseTSD.SIZE_T PeakWorkingSetSize;
	public BaseTSD.SIZE_T WorkingSetSize;
	public BaseTSD.SIZE_T QuotaPeakPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaPeakNonPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaNonPagedPoolUsage;
	public BaseTSD.SIZE_T PagefileUsage;
	public BaseTSD.SIZE_T PeakPagefileUsage;
	public BaseTSD.SIZE_T PrivateUsage;

	public ProcessMemoryCounters() {
		// cb must hold the byte size of this structure before the call, as GetProcessMemoryInfo
		// requires.
		cb = new WinDef.DWORD(size());
	}
}
