/*
 * Copies a repository directory to a new, not yet existing location. In the copy it rewrites every
 * commit reachable from its refs so that author and committer carry one name and email, keeping
 * trees, messages, timestamps and time zones. convertToSingleUser validates the paths, resolves
 * the identity and copies the files through DirectoryCopyVisitor; it then calls rewriteAuthors and
 * finally runs git gc and pack-refs in the target. rewriteAuthors relies on
 * sortCommitsTopologically so that each parent is rewritten before its children, and it moves each
 * ref with git update-ref once its commit has a new id.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryConverter {
    static final Logger2 log = Log.getLogger("norterex.hobby.convertRepositoryToSingleUser");

    /**
     * SneakyThrows lets the checked GitException escape without a throws clause.
     */
    @SneakyThrows
    public static void convertToSingleUser(@NotNull Path source, @NotNull Path target, @Nullable String userName, @Nullable String userEmail, @NotNull GitExecutable git) {
        // Paths are compared as given, not resolved. The target must not exist at all, and
        // createDirectory below also needs the target's parent to exist.
        if (Objects.equals(source, target)) {
            throw new GitException("Target directory '" + target + "' must be different from source directory '" + source + "'.");
        } else if (Files.exists(target)) {
            throw new GitException("Target directory '" + target + "' already exists.");
        } else {
            WritableConfig config = RepositoryCache.acquire(git.getRepositoryConfig(), false);
            // A missing name or email falls back to the user section of the repository config. If
            // that is absent too, the conversion stops before anything is written.
            if (userName == null) {
                userName = config.getValue("user", null, "name");
                if (userName == null) {
                    throw new GitException("Could not determine user.name from " + config.getPath());
                }
            }

            if (userEmail == null) {
                userEmail = config.getValue("user", null, "email");
                if (userEmail == null) {
                    throw new GitException("Could not determine user.email from " + config.getPath());
                }
            }

            // Copying first means all rewriting happens in the target, and the source is only
            // read.
            try {
                Files.createDirectory(target);
                copyRepositoryFiles(source, target);
            } catch (IOException e) {
                throw new GitException(e);
            }

            log.info("Converting repository '" + source + "' to '" + target + "' using name '" + userName + "' and email '" + userEmail + "'");
            rewriteAuthors(target, userName, userEmail, git);
            // gc and pack-refs run only after every ref points at its rewritten commit.
            runGit(target, new CommandLine("gc"), git);
            runGit(target, new CommandLine("pack-refs"), git);
        }
    }

    /**
     * Works in two passes over the refs: signed tags are rejected before any commit is written,
     * then commits are rewritten oldest first and their refs are moved.
     */
    private static void rewriteAuthors(@NotNull Path path, @NotNull String userName, @NotNull String userEmail, @NotNull GitExecutable git) throws GitException {
        try (GitRepository repository = GitRepository.openWithoutAdmin(path, git.getRepositoryConfig())) {
            Repository4 refs = Repository4.read(repository, false);
            Set allRefs = refs.getRefNames();
            Iterator refIterator = allRefs.iterator();

            while(refIterator.hasNext()) {
                CommitRef3 ref = (CommitRef3)refIterator.next();
                if (ref.isTag() && SignedCommit.isSigned(refs.getPeeled(ref))) {
                    throw new GitException("Signed tag '" + ref.getShortName() + "' can't be converted.");
                }
            }

            Map refsByCommit = new HashMap();
            // Groups refs by the commit they point to, so several branches or tags on one commit
            // are all moved once that commit is rewritten.
            allRefs.forEach((ref) -> {
                ((List)refsByCommit.computeIfAbsent(refs.getId((CommitRef3)ref), (id) -> new ArrayList())).add(ref);
            });
            List commitIds = sortCommitsTopologically(repository, refs);
            HashMap newIds = new HashMap();
            Iterator commitIterator = commitIds.iterator();

            while(true) {
                while(commitIterator.hasNext()) {
                    Sha1Digest commitId = (Sha1Digest)commitIterator.next();
                    log.info("Processing commit '" + commitId + "'");
                    Commit2 commit = repository.readTreeObject(commitId);
                    PersonIdent2 author = remapIdentity(userName, userEmail, commit.getAuthor());
                    PersonIdent2 committer = remapIdentity(userName, userEmail, commit.getCommitter());
                    ArrayList newParents = new ArrayList();
                    Iterator parentIterator = commit.getParents().iterator();

                    // Thanks to the topological order, every parent was rewritten earlier and
                    // already has a new id in newIds; requireNotNull guards that rule.
                    while(parentIterator.hasNext()) {
                        Sha1Digest parentId = (Sha1Digest)parentIterator.next();
                        Sha1Digest newParentId = (Sha1Digest)newIds.get(parentId);
                        Assertions.requireNotNull(newParentId);
                        newParents.add(newParentId);
                    }

                    // Tree and message are reused as they are; only the identities and the parents
                    // change.
                    Sha1Digest newId = repository.writeCommit(commit.getTree(), newParents, author, committer, commit.getMessage());
                    Sha1Digest oldId = commit.getId();
                    newIds.put(oldId, newId);
                    List commitRefs = (List)refsByCommit.get(oldId);
                    if (commitRefs != null) {
                        Iterator commitRefIterator = commitRefs.iterator();

                        while(commitRefIterator.hasNext()) {
                            CommitRef3 ref = (CommitRef3)commitRefIterator.next();
                            CommandLine commandLine = new CommandLine("update-ref");
                            commandLine.add("-m");
                            commandLine.add("NorteRex Repository Conversion");
                            commandLine.add(ref.getFullName());
                            commandLine.add(newId.toHexString());
                            runGit(path, commandLine, git);
                        }
                    }
                }

                return;
            }
        }
    }

    @Nullable
    private static PersonIdent2 remapIdentity(@NotNull String userName, @NotNull String userEmail, @Nullable PersonIdent2 identity) {
        // Keeps the original time and time zone offset and replaces only name and email; a null
        // identity stays null.
        return identity != null ? PersonIdent2.create(userName, userEmail, identity.getWhen(), identity.getTimeZoneOffset()) : null;
    }

    private static void runGit(@NotNull Path path, @NotNull CommandLine commandLine, @NotNull GitExecutable git) throws GitException {
        // Runs in the given directory with the process's own standard streams.
        git.execute(commandLine, path, System.out, System.err, System.in, null, Flag.NONE, OutputListener.SILENT);
    }

    // Orders the commits so that every parent comes before its children.
    @NotNull
    private static List sortCommitsTopologically(GitRepository repository, Repository4 refs) throws MissingObjectException2 {
        HashMap parentsById = new HashMap();
        HashMap childrenById = new HashMap();
        ArrayList queue = new ArrayList(refs.getIds());
        HashSet visited = new HashSet();

        while(true) {
            while(!queue.isEmpty()) {
                Sha1Digest id = (Sha1Digest)queue.removeFirst();
                // The visited set stops shared ancestors from being read and expanded twice.
                if (visited.add(id)) {
                    CommitData commit = repository.readCommit(id);
                    Set parents = (Set)parentsById.computeIfAbsent(id, (key) -> {
                        return new HashSet();
                    });
                    Iterator parentIterator = commit.getParents().iterator();

                    while(parentIterator.hasNext()) {
                        Sha1Digest parentId = (Sha1Digest)parentIterator.next();
                        parents.add(parentId);
                        ((Set)childrenById.computeIfAbsent(parentId, (key) -> {
                            return new HashSet();
                        })).add(id);
                        queue.add(parentId);
                    }
                }
            }

            // Every visited commit got a parent set, even an empty one, so the two key sets match.
            Assertions.assertTrue(parentsById.keySet().equals(visited));
            ArrayList ready = new ArrayList();
            Iterator idIterator = parentsById.keySet().iterator();

            while(idIterator.hasNext()) {
                Sha1Digest id = (Sha1Digest)idIterator.next();
                if (((Set)parentsById.get(id)).isEmpty()) {
                    ready.add(id);
                }
            }

            ArrayList sorted = new ArrayList();

            while(!ready.isEmpty()) {
                Sha1Digest id = (Sha1Digest)ready.removeFirst();
                sorted.add(id);
                Set children = (Set)childrenById.remove(id);
                if (children != null) {
                    Iterator childIterator = children.iterator();

                    while(childIterator.hasNext()) {
                        Sha1Digest childId = (Sha1Digest)childIterator.next();
                        Set remainingParents = (Set)parentsById.get(childId);
                        remainingParents.remove(id);
                        if (remainingParents.isEmpty()) {
                            ready.add(childId);
                        }
                    }
                }
            }

            // Each parent's child set is removed when that parent is emitted, so any leftover
            // would mean some commits were never emitted.
            Assertions.assertTrue(childrenById.isEmpty());
            return sorted;
        }
    }

    private static void copyRepositoryFiles(@Nullable Path source, Path target) throws IOException {
        // A null, missing or non-directory source copies nothing and leaves the new target empty.
        if (source != null && Files.exists(source) && Files.isDirectory(source)) {
            Files.walkFileTree(source, new DirectoryCopyVisitor(source, target));
        }

    }
}
