package norterex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// Document bound to an on-disk file. On save, writes via a temporary file with the
/// encoding detected at open time.
///
/// Encoding resolution at open: use the detected charset; if none was detected,
/// fall back to the platform's default charset.
public final class FileDocument implements SaveTarget {
	public final Path path;
	
	private final long lastModified;
	private final WriterFactory writerFactory;
	private final LineEndingType content;
	private final String encodingName;
	private final Consumer onSaved;
	private IoConsumer tempFileListener;
	
	/**
	 * Returns the new document paired with its parsed lines. Must run off the SWT thread because
	 * it reads the file from disk.
	 */
	public static Pair open(@NotNull Path path, @Nullable Consumer onSaved) throws IOException {
		DisplayManager.checkNotSwtThread();
		
		CharsetWriterFactory writerFactory = new CharsetWriterFactory(
			InputStreamReader::new,
			FileDocument::newWriter,
			CodingErrorAction.REPORT);

		// The timestamp is taken before the content is read, so a write landing between the two
		// calls leaves an older time than the loaded content.
		long lastModified = Files.getLastModifiedTime(path).toMillis();
		ParsedDocument parsed = ParsedDocument.load(path, writerFactory);

		Charset detected = writerFactory.getCharset();
		boolean hasBom = writerFactory.hasDetectedBom();
		// A BOM implies a detected charset, so falling back to the platform default is only valid
		// when no BOM was seen.
		if (detected == null) {
			Assertions.assertTrue(!hasBom);
			detected = Charset.defaultCharset();
		}
		String encodingName = detected.name();
		// The BOM suffix only changes the shown name; the writer factory decides what is actually
		// written.
		if (hasBom) encodingName += " with BOM";

		FileDocument document = new FileDocument(path, lastModified, writerFactory, parsed.getMetadata(), encodingName, onSaved);
		return new Pair(document, parsed.getLines());
	}
	
	private FileDocument(@NotNull Path path, long lastModified, @NotNull WriterFactory writerFactory, @NotNull LineEndingType content, @NotNull String encodingName, @Nullable Consumer onSaved) {
		this.path = path;
		this.lastModified = lastModified;
		this.writerFactory = writerFactory;
		this.content = content;
		this.encodingName = encodingName;
		this.onSaved = onSaved;
	}
	
	@Override
	public LineSeparatorSupplier getContent() {
		return content;
	}
	
	@Override
	public void save(@NotNull TextLines lines, @NotNull LineSeparator lineSeparator) throws IOException {
		// Saving is required on the SWT thread, unlike open and reload, which require the
		// opposite.
		DisplayManager.checkSwtThread();
		TempFileSaver.saveFileAtomically(path, lines, writerFactory, lineSeparator, tempFileListener);
		// The callback runs only after the rename succeeded; an exception from the save skips it.
		if (onSaved != null) onSaved.accept(path);
	}
	
	public @NotNull LineSeparator getLineSeparator() {
		// Falls back to the system separator when the content reported none.
		return ObjectUtils.orElse(content.supplyLineSeparatorWriter(), LineSeparator.SYSTEM);
	}
	
	public @NotNull String getEncodingName() {
		return encodingName;
	}
	
	public long getLastModified() {
		return lastModified;
	}
	
	/// Reads the file again from disk, returning a new document and its lines.
	public Pair reload() throws IOException {
		DisplayManager.checkNotSwtThread();
		return open(path, onSaved);
	}
	
	/// Sets a listener that receives the temporary file after it was written, before it replaces the target.
	public void setTempFileListener(@NotNull IoConsumer tempFileListener) {
		this.tempFileListener = tempFileListener;
	}
	
	/**
	 * Unmappable characters are reported rather than replaced, so the saver can catch the coding
	 * error and retry in UTF-8 instead of silently losing characters.
	 */
	private static @NotNull Writer newWriter(OutputStream stream) {
		CharsetEncoder encoder = Charset.defaultCharset().newEncoder();
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		return new OutputStreamWriter(stream, encoder);
	}
}
