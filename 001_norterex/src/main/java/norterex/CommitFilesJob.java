/*
 * Commits a given set of files in one repository as a list operation. It checks the status of the
 * listed paths, stages the ones that need it, and commits them with the message from a
 * CommitMessageTemplate. It can then run a PushOperation, and progress is split into one sub-range
 * per step actually taken. The returned EdtTask is the template's applier, combined with the
 * callback when one was given. The two constructors are exclusive: one sets the PushOperation and
 * the other the callback, so at most one of them is non-null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitFilesJob
  extends ListOperation {
    private final CommitMessageTemplate template;
    private final boolean amend;
    private final boolean signOff;
    private final boolean noVerify;
    private final PushOperation hook;
    /**
     * Receives the head commit id after the commit; it is null when the PushOperation constructor
     * was used.
     */
    private final Consumer callback;

   public CommitFilesJob(Collection collection, CommitMessageTemplate commitMessageTemplate, boolean amend, boolean signOff, boolean noVerify, @Nullable PushOperation pushOperation) {
        super(collection);
        this.template = commitMessageTemplate;
        this.amend = amend;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.hook = pushOperation;
        this.callback = null;
    }

    public CommitFilesJob(Collection collection, CommitMessageTemplate commitMessageTemplate, boolean amend, boolean signOff, boolean noVerify, @NotNull Consumer callback) {
        super(collection);
        this.template = commitMessageTemplate;
        this.amend = amend;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.hook = null;
        this.callback = callback;
    }

    @Override
    protected EdtTask executeForFiles(List list, RepositoryClient clientEnvironment, CommandOutputSink oc, ChangeTracker changeTracker, ProgressSink pm, Flag monitor) throws GitException {
        LOG.debug("Commit " + list + " (amend=" + this.amend + ";signOff=" + this.signOff + ";noVerify=" + this.noVerify + ")");
        ArrayList unstaged = new ArrayList();
        ArrayList unmerged = new ArrayList();
        ScanResult filter = ScanResult.ofPaths(list);
        ScanFilter workTree = clientEnvironment.getWorkTree();
        GitRepository repo = workTree.getRepository();
        if(workTree.getIndex() == null) {
            throw new GitException("Index file does not exist.");
        }
        StatusScanner2 scan = StatusScanner2.create(filter, workTree);
        // ChangeClassifier sorts the scanned listed paths into the unstaged and unmerged lists
        // that decide the next steps.
        scan.scanAndGetState(scan.getInitializedRanges(), new ChangeClassifier(list, unstaged, unmerged));
        if(!unmerged.isEmpty()) {
            throw new GitException("Can't commit unmerged file \'" + ((FsPath)unmerged.getFirst()).toRelativeString() + "\'");
        } else {
            HashSet changeList = new HashSet(list);
            HashSet targets = new HashSet(list);
            // The commit always counts as a step, and staging and the push add one each when
            // present. With files to stage and a push there are 3 steps: staging 0, commit 1, push
            // 2. Without staging, the commit becomes step 0.
            int steps = 1;
            if(unstaged.size() > 0) {
                ++steps;
            }
            if(this.hook != null) {
                ++steps;
            }
            int step = 0;
            LOG.debug("Files to stage " + unstaged);
            if(unstaged.size() > 0) {
                // Staging has to finish before the commit so that the commit includes these files.
                clientEnvironment.createStageOperation().stageFiles(unstaged, true, true, oc.getMonitor(), SubProgress.subRangeStarted(pm, step, steps));
                ++step;
            }

            LOG.debug("Files to commit " + targets);
            CommitSupport.createInitialCommit(oc, clientEnvironment);
            PersonIdent2 ref = CommitSupport.getSplitCommit(clientEnvironment.openRepository().getHandle());
            // Targets are sorted hierarchically before committing; the amend, sign-off and
            // no-verify flags pass straight through.
            clientEnvironment.createCommitCommand().commitFiles(FsPathComparator.sortHierarchically(targets), this.template.getMessage(), this.amend, this.signOff, this.noVerify, ref, oc.getMonitor(), SubProgress.subRangeStarted(pm, step, steps));
            ++step;
            // The sign-off choice is recorded for the repository only once commitFiles has
            // returned.
            MultiRepositoryCommitOperation.setSignOff(repo, this.signOff);
            EdtTask handle = this.template.createApplier(clientEnvironment);
            if(this.hook != null) {
                this.hook.execute(clientEnvironment, oc, SubProgress.subRangeStarted(pm, step, steps), monitor);
            }

            // Every listed path is reported to the tracker, not only the ones that were staged.
            changeTracker.notifyPaths(changeList, ChangeType.EMPTY, false);
            if(this.callback != null) {
                // The head is read after the commit and any push, then captured, so the callback
                // gets this id when the returned task runs.
                Sha1Digest commitId = clientEnvironment.openRepository().getHeadCommit();
                return EdtTask.combine(handle, sr -> {
                    this.callback.accept(commitId);
                });
            } else {
                return handle;
            }
        }
    }
}
