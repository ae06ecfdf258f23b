/*
 * Answers the callbacks of a blame computation using the state of the owning FileBlameRun.
 * createRequest reports the start to the owner's listener and builds the request from the owner's
 * blame options. The seven-argument compose loads the log graph, builds the reference graph and
 * passes the partial result to the listener and progress view through the four-argument overload,
 * which checks the cancel flag first. It then loads trees for the leading log commits. setStatus
 * forwards status text to the owner's progress.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Callback that feeds blame progress and results from the computation back into its owning
 * FileBlameRun and its listener.
 */
class FileBlameRunCallback implements ComposeService {
    final Flag cancelFlag;
    final FileBlameRun owner;

    FileBlameRunCallback(FileBlameRun blameAction, Flag flag) {
        this.owner = blameAction;
        this.cancelFlag = flag;
    }

    @Override
    @NotNull
    public BlameRequest createRequest(FileContent fileContent) throws GitException {
        GitRepository repository = fileContent.getRepository();
        this.owner.listener.reportStart(this.owner.repository.getRootPath(), repository.getBugtraqInfo());
        RenameFollowMode renameDetectionMode = Blame.renameDetection(repository, this.owner.blameOptions.isFollowRenames());
        return new BlameRequest(renameDetectionMode, this.owner.blameOptions.getParentMode(), this.owner.blameOptions.isIgnoreWhitespace(), this.owner.blameOptions.getCharset(), Blame.settingsProperty.getValue());
    }

    @Override
    public RefGraph compose(
            NodeCache nodeCache,
            Sha1Digest commitId,
            Map map,
            BlameBuilder blameStructure,
            int from,
            int to,
            @NotNull FileSession session
    ) throws CancelledException4, GitException {
        long startTime = System.currentTimeMillis();
        Path rootPath = this.owner.repository.getRootPath();
        // The result carries the log builder, the log reader, and the stores and executor that the
        // graph build below needs.
        ScanContext context = LogBuilder.loadLog(nodeCache, commitId, this.owner.repository, map, null, session);
        LogBuilder logBuilder = context.getLogBuilder();
        TagGroupingConfig tagGroupingConfig = context.getLogReader();
        this.owner.cancelled = tagGroupingConfig != TagGroupingConfig.EMPTY;
        FileBlameRun.log.debug("Blame generation log graph took " + (System.currentTimeMillis() - startTime) + "ms");
        this.owner.listener.prepare(rootPath, logBuilder);
        startTime = System.currentTimeMillis();
        RefGraph refGraph = RefGraph.build(
                map,
                blameStructure.getRootCommit(),
                context.getRepoStore(),
                context.getLogStore(),
                context.getExecutor()
        );
        FileBlameRun.log.debug("Blame generation blame graph took " + (System.currentTimeMillis() - startTime) + "ms");
        // Raises CancelledException4 if the cancel flag is set, before any commit trees are
        // loaded.
        compose(blameStructure, refGraph, from, to);
        startTime = System.currentTimeMillis();
        GitRepository gitRepository = session.getContent().getRepository();
        // only the first 1000 log commits get their trees loaded
        int remaining = 1000;
        for (LogCommitNode refNode3 : (List<LogCommitNode>) logBuilder.getModels()) {
            refNode3.update(gitRepository.readTree(refNode3.getCommitId()));
            // The counter is decremented before the test, so the loop stops after exactly 1000
            // nodes, or sooner if the list is shorter.
            if (--remaining <= 0) {
                break;
            }
        }
        FileBlameRun.log.debug("Blame population log commits took " + (System.currentTimeMillis() - startTime) + "ms");
        return refGraph;
    }

    @Override
    public void compose(
            BlameBuilder blameStructure,
            RefGraph refGraph,
            int from,
            int to
    ) throws CancelledException4 {
        CancelledException4.throwIfRaised(this.cancelFlag);
        this.owner.listener.onBlameUpdated(blameStructure, refGraph);
        this.owner.progress.updateView(blameStructure, refGraph, from, to, this.owner.depth, true);
    }

    @Override
    public void setStatus(String status) {
        this.owner.progress.setStatus(status);
    }
}
