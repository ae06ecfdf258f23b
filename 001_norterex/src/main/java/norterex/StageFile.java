/*
 * Stages a single path as resolved. If the file contains all three kinds of conflict marker, the
 * user is asked first. Without markers, or once the user agrees, ConflictResolveAction.resolve
 * runs with ResolveChoice.ASIS. The scope field parents the question dialog and is passed on to
 * resolve.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mark the single target of a change as resolved.
 */
final class StageFile extends ListOperation {
  @NotNull  private final TaskContext file;
  @NotNull  private final ShellScope scope;

  public StageFile(@NotNull final TaskContext description, @NotNull final ShellScope message) {
    super(Collections.singleton(description));
    this.file = description;
    this.scope = message;
  }

  @Override
  @Nullable
  protected EdtTask executeForFiles(final List paths, final RepositoryClient repository, final CommandOutputSink output,
                              final ChangeTracker listener, final ProgressSink monitor, final Flag cancel)
      throws GitException {
    // The constructor passes a singleton, so exactly one path is expected.
    Assertions.assertTrue(paths.size() == 1);
    LOG.info("Stage " + paths);

    final FsPath p = (FsPath) paths.getFirst();

    // Check that no conflict markers are present before staging
    if (hasConflictMarkers(repository.getRepository().toPath(p))
        && !MessageDialogs.askQuestion("sgStageConflict", StageTexts.getName(),
            "Should " + p.getName() + " really be staged?", "The file contains conflict markers which indicate that you have not resolved all conflicts.",
            "Stage Anyway", true, scope)) {
      // Declining returns null without staging and without raising an error.
      return null; // User canceled
    }

    ConflictResolveAction.resolve(file, ResolveChoice.ASIS, true, false, repository, output, listener, monitor, cancel, scope);
    return null;
  }

  private static boolean hasConflictMarkers(final Path p) throws GitException {
    try {
      // Directories, missing paths and binary files never count as conflicted.
      if (!Files.isRegularFile(p) || GitRepository.isBinaryFile(p)) {
        return false;
      }
      final StringMatcherPolicy matcher = ConflictMarkers.INSTANCE;
      boolean hasOpener = false;
      boolean hasSeparator = false;
      boolean hasCloser = false;
      // ISO-8859-1 maps every byte to a character, so files in any encoding read without decoding
      // errors.
      try (final BufferedReader r = Files.newBufferedReader(p, StandardCharsets.ISO_8859_1)) {
        String line = r.readLine();
        while (line != null) {
          hasOpener |= matcher.isOpenMarker(line);
          hasSeparator |= matcher.isSeparator(line);
          hasCloser |= matcher.isCloseMarker(line);
          line = r.readLine();
        }
        // All three marker kinds must appear somewhere, in any order and not necessarily as one
        // block; a lone separator line yields false.
        return hasOpener && hasSeparator && hasCloser;
      }
    }
    catch (final IOException e) {
      // Read failures abort the task as a GitException rather than counting as no markers.
      throw new GitException(e);
    }
  }
}
