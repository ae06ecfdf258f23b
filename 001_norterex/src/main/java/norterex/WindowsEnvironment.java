/*
 * Builds a sorted map of the environment that Windows would give the current process token.
 * loadEnvironment opens the token, has userenv create an environment block, splits its
 * null-terminated UTF-16 entries at the first '=' and expands each value through kernel32 into one
 * reused buffer. The native libraries are loaded once under the class lock, and the token and
 * block are released in a finally block.
 */
package norterex;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides utilities to obtain Windows environment variables.
 */
public class WindowsEnvironment {

    /**
     * Loaded on first use under the class lock and shared by all later calls.
     */
    private static UserenvLibrary userenvLibrary;
    /** initialized by {@link #loadEnvironment(boolean)}. */
    private static Kernel32Library kernel32Library;

    /**
     * Loads the windows environment variables of the current process token, with variable expansion applied to
     * all values.
     *
     * @param inherit true to inherit the environment from the current process, otherwise false.
     *
     * @return map of windows environment variable names to their expanded values.
     */
    public static Map loadEnvironment(boolean inherit) {
        synchronized (WindowsEnvironment.class) {
            if (userenvLibrary == null) {
                userenvLibrary = Native.load("userenv", UserenvLibrary.class);
            }

            if (kernel32Library == null) {
                kernel32Library = Native.load("kernel32", Kernel32Library.class);
            }
        }

        final int lpszExpandedSize = 32 * 1024;
        WinNT.HANDLE token = null;
        Pointer envBlock = null;
        Map map = new TreeMap();

        // One buffer of 32768 UTF-16 characters, allocated per call and reused for every value's
        // expansion.
        Memory lpszExpanded = new Memory(Native.WCHAR_SIZE * lpszExpandedSize);

        try {
            {
                final WinNT.HANDLEByReference phToken = new WinNT.HANDLEByReference();
                WinNT.HANDLE hProcess = Kernel32.INSTANCE.GetCurrentProcess();
                boolean ret = Advapi32.INSTANCE.OpenProcessToken(hProcess, WinNT.TOKEN_READ, phToken);

                if (!ret) {
                    throw new RuntimeException("OpenProcessToken() failed");
                }

                token = phToken.getValue();
            }

            {
                final PointerByReference ppszEnvironmentBlock = new PointerByReference();
                boolean ret = userenvLibrary.CreateEnvironmentBlock(ppszEnvironmentBlock, token, inherit);

                if (!ret) {
                    throw new RuntimeException("CreateEnvironmentBlock() failed");
                }

                envBlock = ppszEnvironmentBlock.getValue();
            }

            final List<String> vars = parseEnvironmentBlock(envBlock);

            for (String var : vars) {
                final int p = var.indexOf('=');

                // Skips entries without '=' (p is -1) and those starting with '=' (p is 0), which
                // would give an empty name.
                if (p < 1) {
                    continue;
                }

                String name = var.substring(0, p);
                String value = var.substring(p + 1);
                map.put(name, expandEnvironmentStrings(value, lpszExpanded));
            }
        } finally {
            // Either resource may be null if an earlier step threw, so each is released only if it
            // was obtained.
            if (token != null) {
                Kernel32.INSTANCE.CloseHandle(token);
            }

            if (envBlock != null) {
                userenvLibrary.DestroyEnvironmentBlock(envBlock);
            }
        }

        return map;
    }

    private static List<String> parseEnvironmentBlock(final Pointer memory) {
        final List<String> vars = new ArrayList<String>();
        Pointer p = memory;

        for (; ;) {
            final String s = p.getWideString(0);
            // Entries are separated by a null character and the block ends with an extra one, read
            // here as an empty string.
            if (s.isEmpty()) {
                // empty line marks end of block
                break;
            }
            vars.add(s);
            // Advance past the characters and their terminator, two bytes each; e.g. A=1 is 3
            // characters, so the next entry starts 8 bytes on.
            p = p.share((s.length() + 1) * 2);
        }

        return vars;
    }

    private static String expandEnvironmentStrings(final String var, Memory lpszExpanded) {
        // The size argument is the buffer's capacity in characters.
        final int capacity = (int)(lpszExpanded.size() / Native.WCHAR_SIZE);
        int ret = kernel32Library.ExpandEnvironmentStringsW(new WString(var), lpszExpanded, capacity);
        // ret counts the characters needed including the terminator; 0 signals failure and a value
        // above capacity means the result did not fit.
        if (ret <= 0 || ret > capacity) {
            throw new RuntimeException("ExpandEnvironmentStringsW() failed [ret=" + ret + "]");
        }
        return lpszExpanded.getWideString(0);
    }
}
