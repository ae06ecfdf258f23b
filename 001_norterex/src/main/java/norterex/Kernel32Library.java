/*
 * JNA binding for the kernel32 function that expands environment-variable references in strings.
 */
package norterex;

import com.sun.jna.Memory;
import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;

interface Kernel32Library extends StdCallLibrary {

    int ExpandEnvironmentStringsW(WString lpSrc, Memory lpszDest, int size);
}
