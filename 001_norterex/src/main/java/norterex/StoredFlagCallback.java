/*
 * Wraps a BooleanDispatcher for StoredPassword.load. onEnabled marks the owner as stored before
 * forwarding, and onDisabled forwards without touching the flag.
 */
package norterex;

class StoredFlagCallback extends BooleanDispatcher {
    final BooleanDispatcher delegate;
    final StoredPassword owner;

    StoredFlagCallback(StoredPassword password, BooleanDispatcher dispatcher) {
        this.owner = password;
        this.delegate = dispatcher;
    }

    @Override
    public void onEnabled() {
        this.owner.stored = true;
        this.delegate.onEnabled();
    }

    @Override
    public void onDisabled() {
        this.delegate.onDisabled();
    }
}
