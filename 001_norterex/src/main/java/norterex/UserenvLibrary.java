/*
 * JNA binding to build an environment block for a token and to free it again afterwards.
 */
package norterex;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

interface UserenvLibrary extends StdCallLibrary {

    boolean CreateEnvironmentBlock(PointerByReference ppEnvironment, WinNT.HANDLE hToken, boolean bInherit);

    boolean DestroyEnvironmentBlock(Pointer lpEnvironment);
}
