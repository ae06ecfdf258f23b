/*
 * Links a CreateMasterPasswordDialog to a StreamingCallback. The resetCache hook hands the
 * dialog's password to accept, and the getValueSynchronized hook calls onComplete.
 */
package norterex;

class PasswordStoreCallback extends OptionHandler2 {

    final StreamingCallback callback;

    final CreateMasterPasswordDialog task;

    PasswordStoreCallback(PasswordPrompts passwordPrompts, StreamingCallback callback, CreateMasterPasswordDialog task) {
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
