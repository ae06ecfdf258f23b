/*
 * Pairs a RepositoryInfo with an FsPath location and exposes them as a TreeProvider. The name
 * comes from the location, the canonical name from PathConverter.toRelativePath, and the
 * file-system Path is resolved through the repository. Static helpers collect the distinct
 * repositories from collections of providers or task contexts into HashSets. equals and hashCode
 * throw BugException, so an entry cannot be compared or placed in a hash-based collection.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RepositoryEntry implements TreeProvider {
    private final RepositoryInfo repository;
    private final FsPath location;

    /**
     * Elements must be TreeProviders; the unchecked cast fails with ClassCastException at the
     * first element that is not. Providers that share a tree root add one set entry.
     */
    public static Set collectRepositories(Collection in) {
        Set out = new HashSet();
        for (TreeProvider provider : (Collection<TreeProvider>) in) {
            out.add(provider.getTreeRoot());
        }
        return out;
    }

    /**
     * Each context's repository is cast to RepositoryInfo, so a context holding any other repository
     * type fails with ClassCastException.
     */
    public static Set collectEntryRepositories(Collection in) {
        Set out = new HashSet();
        for (TaskContext context : (Collection<TaskContext>) in) {
            out.add((RepositoryInfo) context.getLocation());
        }
        return out;
    }

    public RepositoryEntry(RepositoryInfo repository, FsPath location) {
        this.repository = repository;
        this.location = location;
    }

    /**
     * Final, so subclasses cannot give entries equality either; any equals call ends in
     * BugException.
     */
    @Override
    public final boolean equals(Object other) {
        throw new BugException();
    }

    @Override
    public final int hashCode() {
        throw new BugException();
    }

    @Override
    public final String toString() {
        // Example: a repository printing as "r" and a location printing as "a/b" give "[r] a/b".
        return ((("[" + this.repository) + "] ") + this.location);
    }

    @Override
    public 
    @org.jetbrains.annotations.NotNull
    RepositoryInfo getTreeRoot() {
        return this.repository;
    }

    @Override
    public final 
    @org.jetbrains.annotations.NotNull
    String getRefNameText() {
        return this.location.getName();
    }

    @Override
    public final 
    @org.jetbrains.annotations.NotNull
    String getCanonicalName() {
        return PathConverter.toRelativePath(this.location);
    }

    @Override
    public final 
    @org.jetbrains.annotations.NotNull
    Path getPath()
            throws InvalidFsPathException {
        // Resolving the location goes through the repository and can throw InvalidFsPathException.
        return this.repository.toPath(this.location);
    }

    @Override
    public final 
    @org.jetbrains.annotations.NotNull
    FsPath getRefName() {
        return this.location;
    }

    @Override
    public 
    @org.jetbrains.annotations.NotNull
    RepoPaths getLocation() {
        // Returns the repository, the same as getTreeRoot; the FsPath field is exposed through
        // getRefName instead.
        return this.getTreeRoot();
    }
}
