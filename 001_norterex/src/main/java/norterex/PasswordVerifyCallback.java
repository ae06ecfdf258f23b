package norterex;

/**
 * Forwards the dialog outcome to the callback: the entered password on one path, plain completion
 * on the other.
 */
class PasswordVerifyCallback extends OptionHandler2 {

    final Callback2 callback;

    final EnterMasterPasswordDialog task;

    PasswordVerifyCallback(PasswordPrompts passwordPrompts, Callback2 callback, EnterMasterPasswordDialog task) {
        this.callback = callback;
        this.task     = task;
    }


    @Override
    protected void resetCache() {
        callback.accept(task.getPassword());
    }

    @Override
    protected void getValueSynchronized() {
        callback.onComplete();
    }

}
