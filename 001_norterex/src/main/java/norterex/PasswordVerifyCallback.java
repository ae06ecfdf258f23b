/*
 * Links an EnterMasterPasswordDialog to a StreamingCallback. The resetCache hook hands the
 * dialog's password to accept, and the getValueSynchronized hook calls onComplete.
 */
package norterex;

class PasswordVerifyCallback extends OptionHandler2 {

    final StreamingCallback callback;

    final EnterMasterPasswordDialog task;

    PasswordVerifyCallback(PasswordPrompts passwordPrompts, StreamingCallback callback, EnterMasterPasswordDialog task) {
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
