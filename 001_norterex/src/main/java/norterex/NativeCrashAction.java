/*
 * Action created in the off state whose execution makes a raw JNA native call with every argument
 * zero.
 */
package norterex;

import com.sun.jna.Native;

class NativeCrashAction extends Action {
  NativeCrashAction() {
    setState(ActionState.off);
  }

  @Override
  protected void execute() {
    //noinspection deprecation
    Native.ffi_call(0, 0, 0, 0);
  }
}
