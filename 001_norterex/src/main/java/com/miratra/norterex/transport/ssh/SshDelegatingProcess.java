/*
 * Forwards both Flag calls to the wrapped flag. Each time isRaised finds the flag raised, it also
 * closes the owning SshTransport's auth UI delegate before returning true.
 */
package com.miratra.norterex.transport.ssh;

import norterex.Flag;

class SshDelegatingProcess implements Flag {
    final Flag process;

    final SshTransport owner;

    SshDelegatingProcess(final SshTransport owner, final Flag process) {
        this.owner = owner;
        this.process = process;
    }

    @Override
    public boolean isRaised() {
        final boolean raised = process.isRaised();
        if (raised) {
            owner.delegate.close();
        }
        return raised;
    }

    @Override
    public void setRequested(final boolean requested) {
        process.setRequested(requested);
    }
}
