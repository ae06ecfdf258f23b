/*
 * Saves lines by writing a temporary file in the target's directory and then renaming it onto the
 * target. Instances keep a target and writer factory and pass them to the static save routine.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TempFileSaver implements SaveTarget {
	public static final Logger2 LOG = Log.getLogger("fileSaver");
	
	private final Path target;
	private final WriterFactory encoding;
	private final LineSeparatorSupplier content;
	
	public static void saveFile(@NotNull Path target, @NotNull TextLines content, @NotNull WriterFactory encoding, @NotNull LineSeparator lineSeparator) throws IOException {
		saveFileAtomically(target, content, encoding, lineSeparator, null);
	}
	
	public static void saveFileAtomically(@NotNull Path target, @NotNull TextLines content, @NotNull WriterFactory encoding, @NotNull LineSeparator lineSeparator, @Nullable IoConsumer updatePathListener) throws IOException {
		Set<PosixFilePermission> posixFilePermissions = null;
		try {
			// With links not followed, a symbolic link's own permissions are read. A missing
			// target or a file system without POSIX permissions leaves this null, and then nothing
			// is copied.
			posixFilePermissions = Files.getPosixFilePermissions(target, LinkOption.NOFOLLOW_LINKS);
		}
		catch (NoSuchFileException | UnsupportedOperationException ignored) {
		}
		
		// Created in the target's directory, so the rename below stays within one directory.
		Path temp = Files.createTempFile(target.getParent(), null, null);
		try {
			try (Writer writer = new BufferedWriter(encoding.createWriter(Files.newOutputStream(temp)))) {
				JoinWriter.writeJoined(content, writer, lineSeparator);
			} catch (CharacterCodingException e) {
				LOG.warn("Failed to write with default/detected encoding; trying with UTF-8: " + target);
				// Reopening the stream truncates the temp file, so text partly written by the
				// failed encoder does not remain.
				try (Writer utf8Writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(temp), StandardCharsets.UTF_8))) {
					JoinWriter.writeJoined(content, utf8Writer, lineSeparator);
				}
			}
			
			if (posixFilePermissions != null) Files.setPosixFilePermissions(temp, posixFilePermissions);
			// The listener sees the temp file with its content and permissions in place, before it
			// replaces the target.
			if (updatePathListener != null) updatePathListener.accept(temp);
			
			FileUtils2.renameWithRetry(temp, target);
		}
		finally {
			// After a rename the temp path no longer exists and this does nothing; when a step
			// fails it removes the leftover file.
			Files.deleteIfExists(temp);
		}
	}
	
	public TempFileSaver(@NotNull Path target,
	                     @NotNull WriterFactory encoding,
	                     LineSeparatorSupplier content) {
		this.target = target;
		this.encoding = encoding;
		this.content = content;
	}
	
	@Override
	public LineSeparatorSupplier getContent() {
		return content;
	}
	
	@Override
	public void save(@NotNull TextLines lines, @NotNull LineSeparator lineSeparator) throws IOException {
		saveFile(target, lines, encoding, lineSeparator);
	}
}
