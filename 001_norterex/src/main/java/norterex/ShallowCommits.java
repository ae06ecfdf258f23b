/*
 * Loads the set of shallow commit ids listed one per line in the repository's "shallow" file and
 * answers membership checks against that set. When the file is absent, the shared EMPTY instance
 * is returned.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class ShallowCommits {
    public static final ShallowCommits EMPTY = new ShallowCommits(Collections.emptySet());
    private final Set shallowIds;

    @SneakyThrows
    public static ShallowCommits load(@NotNull Path repositoryPath) {
        Path shallowPath = repositoryPath.resolve("shallow");
        if (!Files.isRegularFile(shallowPath)) {
            return EMPTY;
        } else {
            Set shallowIds = new HashSet();

            try (BufferedReader reader = Files.newBufferedReader(shallowPath)) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    shallowIds.add(ObjectIds.parseSha(line));
                }
            } catch (NoSuchFileException e) {
                return EMPTY;
            } catch (IOException e) {
                // Other read failures are wrapped. @SneakyThrows lets this checked exception leave
                // a method that declares none.
                throw new RepositoryException(e);
            }

            return new ShallowCommits(shallowIds);
        }
    }

    private ShallowCommits(Set shallowIds) {
        this.shallowIds = shallowIds;
    }

    public boolean contains(@NotNull Sha1Digest commitId) {
        // Lookup uses the Set's equals/hashCode on Sha1Digest.
        return this.shallowIds.contains(commitId);
    }

    public Set getShallowIds() {
        // Callers get a read-only view over the same set, not a copy.
        return Collections.unmodifiableSet(this.shallowIds);
    }
}
