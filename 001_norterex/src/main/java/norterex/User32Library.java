/*
 * JNA mapping of GetGuiResources; uiFlags selects which object count is returned.
 */
package norterex;

import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;

interface User32Library extends StdCallLibrary {
	int GetGuiResources(WinNT.HANDLE hProcess, int uiFlags);
}
