/*
 * Branch-name validator that adds checks on top of the delegate's. The name must not be the
 * current branch and must not equal the remote-free name of any known ref. When there is a clash,
 * the error says whether it is a tag or a branch.
 */
package norterex;

import java.util.Iterator;
import java.util.Objects;

class UniqueBranchNameValidator extends DelegatingBranchAccess {

    @Override
    public void checkValidBranchName(String s) throws ValidationException {
        // The delegate's checks run first, so their errors take precedence.
        super.checkValidBranchName(s);
        checkNotCurrentBranch(s);
        for(Iterator iterator = repoContext.getRefs().iterator(); iterator.hasNext();) {
            CommitRef3 h = (CommitRef3)iterator.next();
            if(Objects.equals(s, h.getNameWithoutRemote()))
                throw new ValidationException((new StringBuilder()).append("A ").append(h.isTag() ? "tag" : "branch").append(" with this name already exists. Use a different name.").toString());
        }

    }

    UniqueBranchNameValidator(BranchAccess branchAccess, RepoContext4 repoContext) {
        super(branchAccess);
        this.repoContext = repoContext;
    }

    final RepoContext4 repoContext;
}
