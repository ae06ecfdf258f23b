package norterex;

import com.sun.jna.Native;

class NativeCallJob extends Action {
  NativeCallJob() {
    // Starts in the off state.
    setState(ActionState.off);
  }

  @Override
  protected void execute() {
    //noinspection deprecation
    Native.ffi_call(0, 0, 0, 0);
  }
}
