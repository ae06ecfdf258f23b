/*
 * Detects changes in the repository's object replacement map between runs. It keeps the last seen
 * map, source id to target id, in a replace-state file under the git directory. updateReplacements
 * loads that file lazily once, compares it with the repository's current map, then keeps the
 * current map and writes it out.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReplaceState {

    private static final Logger2 LOG = Log.getLogger("git.node.cache");
    private final Path gitDir;
    /**
     * Null until the first load, and null again if the saved file could not be parsed.
     */
    private @Nullable Map replacements;

    public ReplaceState(@NotNull Path gitDir) {
        this.gitDir = gitDir;
    }

    public boolean updateReplacements(@NotNull GitRepository repo) throws IOException {
        if (replacements == null) {
            replacements = loadReplacements();
        }

        Map curReplace = repo.getRefDatabase().getReplacements();
        // A file that failed to load leaves null here, so any non-null current map counts as
        // changed.
        var res = !Objects.equals(replacements, curReplace);
        replacements = curReplace;

        saveReplacements();
        return res;
    }

    private Map loadReplacements() {
        replacements = new HashMap<>();

        Path path = getStatePath();
        if (!Files.isRegularFile(path)) {
            // Saving deletes the file for an empty map, so a missing file reads as empty.
            return Collections.emptyMap();
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                var parts = line.split("=");
                // Each line must be exactly source=target. Anything else fails the whole load.
                if (parts.length != 2) {
                    throw new IOException();
                }

                var source = ObjectIds.parseSha(parts[0]);
                var target = ObjectIds.parseSha(parts[1]);
                replacements.put(source, target);
            }
        }
        catch (IOException ex) {
            LOG.error(ex.getMessage());
            replacements = null;
        }

        return replacements;
    }

    private void saveReplacements() throws IOException {
        Assertions.requireNotNull(replacements);

        Path path = getStatePath();
        if (replacements.isEmpty()) {
            Files.deleteIfExists(path);
            return;
        }

        // Lines are written in sorted source order, so equal maps produce identical files.
        try (var writer = new PrintWriter(Files.newBufferedWriter(path))) {
            for (Sha1Digest source : (List<Sha1Digest>) CollectionUtils.sortedNaturalCopy(replacements.keySet())) {
                var target = (Sha1Digest) replacements.get(source);
                writer.println(source + "=" + target);
            }
        }
    }

    private @NotNull Path getStatePath() {
        return gitDir.resolve("replace-state");
    }
}
