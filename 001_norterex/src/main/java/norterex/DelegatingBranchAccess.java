package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Branch access that hands every check to another one; subclasses add their own checks.
 */
class DelegatingBranchAccess implements BranchAccess {

    private final BranchAccess delegate;

    DelegatingBranchAccess(BranchAccess delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkValidBranchName(String value) throws ValidationException {
        delegate.checkValidBranchName(value);
    }

    @Override
    public void checkLocalBranchNotExisting(String value) throws ValidationException {
        delegate.checkLocalBranchNotExisting(value);
    }

    @Override
    public void checkRemoteBranchNotExisting(String value) throws ValidationException {
        delegate.checkRemoteBranchNotExisting(value);
    }

    @Override
    public void checkNotCurrentBranch(String value) throws ValidationException {
        delegate.checkNotCurrentBranch(value);
    }

    @Override
    public String suggestBranchName(@NotNull CommitRef3 branch) {
        return delegate.suggestBranchName(branch);
    }

    @Override
    public boolean localBranchExists(String name) {
        return delegate.localBranchExists(name);
    }

    @Override
    public boolean remoteBranchExists(String name) {
        return delegate.remoteBranchExists(name);
    }

    @NotNull
    @Override
    public List getBranches() {
        return delegate.getBranches();
    }
}
