/*
 * JNA mapping of SetCurrentDirectoryW, which takes a wide string and reports success.
 */
package norterex;

import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;

public interface Kernel32DirectoryLibrary extends StdCallLibrary {
	boolean SetCurrentDirectoryW(WString pathName);
}
