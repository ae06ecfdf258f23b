/*
 * Resolves revision expressions to object ids. resolveTreeish takes a full id, a unique
 * abbreviated id, a ref name, or "revision:path". For the path form it reads the commit's tree and
 * calls findEntry, which searches one tree object per path component. findEntry shares a single
 * TreeEntryWalker across its recursion, so each enterDirectory is paired with exitDirectory; that
 * lets the outer scan resume where it stopped.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectResolver {

    @Nullable
    public static TreeEntryRef findEntry(@NotNull FsPath dir, @NotNull FsPath basePath, boolean ignoreCase, boolean includeTrees,
            @NotNull Sha1Digest treeId, @NotNull TreeEntryWalker walker, @NotNull ObjectReader objectReader)
            throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {

        if (dir.isRoot()) {
            return null;
        }

        RawObjectLoader loader = (RawObjectLoader) objectReader.read(treeId, ObjectType.tree);
        walker.enterDirectory(loader);
        try {
            // child is what the recursive call searches next; when it is the root, the current
            // component is the last one.
            FsPath top = Assertions.requireNotNull(dir.getTopLevel());
            FsPath child = dir.resolve(top);
            String childName = Assertions.requireNotNull(top).getName();
            boolean isTree = !child.isRoot();
            while (walker.hasNext()) {
                GitFileMode type = walker.getEntryType();
                // Intermediate components match only trees; the last one skips trees unless
                // includeTrees is set.
                if (isTree && type != GitFileMode.TREE || !isTree && !includeTrees && type == GitFileMode.TREE) {
                    continue;
                }
                String name = walker.getEntryName();
                if (!ignoreCase && !name.equals(childName)
                        || ignoreCase && !name.equalsIgnoreCase(childName)) {
                    continue;
                }
                // Built from the name stored in the tree, which under ignoreCase may differ in
                // case from the requested name.
                FsPath path = basePath.resolveString(name);
                Sha1Digest objectId = walker.getObjectId();
                if (objectId == null) {
                    continue;
                }
                if (!isTree) {
                    return new TreeEntryRef(path, objectId, Assertions.requireNotNull(type));
                }
                // A failed descent does not end the scan: under ignoreCase, another entry
                // differing only in case may still match.
                TreeEntryRef result = findEntry(child, path, ignoreCase, includeTrees, objectId, walker, objectReader);
                if (result != null) {
                    return result;
                }
            }
            return null;

        } finally {
            // Runs on every exit, exceptions included, so the shared walker goes back to the
            // parent tree's parser state.
            walker.exitDirectory();
        }
    }

    @Nullable
    public static Sha1Digest resolveTreeish(@NotNull String gitPath, @NotNull ObjectDatabase database, @NotNull RefFileStore walk) throws RepositoryException {
        if (ObjectIds.isValidId(gitPath)) {
            return ObjectIds.parseId(gitPath);
        }

        // String.split drops trailing empty strings, so "main:" gives one part and is treated as a
        // bare revision, while "a:b:c" gives three parts and null.
        String[] s = gitPath.split(":");
        String revision = s[0];
        if (s.length == 1) {
            Sha1Digest revisionId = resolveObjectId(revision, database);
            if (revisionId != null) {
                return revisionId;
            }
            Ref revisionRef = walk.resolveRef(revision);
            return revisionRef != null ? revisionRef.getObjectId() : null;
        }
        if (s.length != 2) {
            return null;
        }
        FsPath resource = FsPath.fromPath(s[1]);
        Sha1Digest objectId = resolveObjectId(revision, database);
        if (objectId != null) {
            return resolveTreeId(new CheckoutParams(objectId, resource), new DatabaseSource(database));
        }
        Ref ref = walk.resolveRef(revision);
        if (ref != null) {
            return resolveTreeId(new CheckoutParams(ref.getObjectId(), resource), new DatabaseSource(database));
        }
        return null;
    }

    @Nullable
    private static Sha1Digest resolveObjectId(@NotNull String partialId, @NotNull ObjectDatabase objectDatabase) throws RepositoryException {
        // Text that is not hexadecimal yields null, so the caller falls back to looking up a ref.
        byte[] data;
        try {
            data = GitTextUtils.hexToBytes(partialId);
        } catch (RepositoryException ignored) {
            return null;
        }

        Set<Sha1Digest> ids = new HashSet<>();
        objectDatabase.readObjectData(data, id -> ids.add((Sha1Digest) id));

        // Zero matches and an ambiguous prefix both give null.
        return ids.size() == 1 ? ids.iterator().next() : null;
    }

    @Nullable
    private static Sha1Digest resolveTreeId(@NotNull CheckoutParams source, @NotNull ObjectReader objectReader)
            throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
        Sha1Digest treeId = new CommitParser(ShallowCommits.EMPTY, PersonMapper.IDENTITY)
                .readCommit(source.getCommitId(), objectReader, false).getTree();
        // includeTrees is false, so the path's final component must name a non-tree entry, and
        // names are compared case-sensitively; the walker starts with room for 16 levels and grows
        // as needed.
        TreeEntryRef entry = findEntry(source.getPath(), FsPath.ROOT, false, false, treeId,
                new TreeEntryWalker(0x10), objectReader);
        return entry != null ? entry.getKey() : null;
    }
}
