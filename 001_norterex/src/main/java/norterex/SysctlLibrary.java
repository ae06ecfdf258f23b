/*
 * JNA binding for the system sysctlbyname call, which reads a named kernel value into the given
 * integer and size references.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

interface SysctlLibrary extends Library {
  int sysctlbyname(String sysctlKey, IntByReference oldValue, LongByReference size, Pointer zeroPointer, int zero);
}
