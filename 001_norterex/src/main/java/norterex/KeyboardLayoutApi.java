package norterex;

import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of GetKeyboardLayoutList from user32; it fills at most capacity handles.
 */
interface KeyboardLayoutApi extends StdCallLibrary {
  int GetKeyboardLayoutList(int capacity, Pointer[] layouts);
}
