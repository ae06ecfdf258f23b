package norterex;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.jetbrains.annotations.Nullable;

class KeyboardLayouts {
  /**
   * Loads user32 on every call; returns true if any installed layout has a Chinese primary
   * language, and false if none are listed.
   */
  protected static boolean hasCjkKeyboardLayout() {
    KeyboardLayoutApi api = Native.<KeyboardLayoutApi>load("user32", KeyboardLayoutApi.class);
    short[] layouts = listKeyboardLayouts(api);
    if (layouts == null)
      return false;
    boolean result = false;
    for (short layout : layouts)
      result |= LangIds.isChineseLanguage(layout);
    return result;
  }

  @Nullable
  private static short[] listKeyboardLayouts(KeyboardLayoutApi api) {
    // A first call with zero capacity and no buffer returns how many layouts exist.
    int count = api.GetKeyboardLayoutList(0, null);
    Pointer[] pointers = new Pointer[count];
    count = api.GetKeyboardLayoutList(pointers.length, pointers);
    // Zero layouts, or a failed second call, gives null.
    if (count == 0)
      return null;
    short[] result = new short[count];
    for (int i = 0; i < count; i++)
      result[i] = (short)(int)Pointer.nativeValue(pointers[i]);
    return result;
  }
}
