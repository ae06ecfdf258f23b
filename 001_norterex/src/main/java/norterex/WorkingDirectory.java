/*
 * Loads kernel32 through JNA and changes the process's current directory, passing the path as a
 * wide string.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.WString;

class WorkingDirectory {
	protected static void setWorkingDirectory(String directory) {
		Kernel32DirectoryLibrary kernel32 = Native.load("kernel32", Kernel32DirectoryLibrary.class);
		kernel32.SetCurrentDirectoryW(new WString(directory));
	}
}
