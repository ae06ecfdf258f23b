/*
 * Collects file, stream and path helpers for deleting and listing directory trees, copying and
 * renaming files with retries, reading, comparing and hashing streams, working out relations
 * between paths and file stores, and logging or adjusting the commands and environments of a
 * ProcessBuilder. The retrying helpers use the same backoff: up to 100 attempts, with a sleep
 * after each failure that starts at 2 ms and doubles up to 128 ms. Tree operations hand the actual
 * work to visitor objects passed to Files.walkFileTree. The helpers share no state beyond the
 * logger obtained from logger().
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtils2 {

	static Logger2 logger()
	{
		// The logger is looked up on every call instead of being kept in a field.
		return Log.getLogger("q.io");
	}

	public static Path createTempFileIn(final String prefix,
										@Nullable final String suffix,
										@Nullable final Path parent)
		throws IOException
	{
		// A null parent falls back to the default temporary-file directory.
		if (parent != null)
			return Files.createTempFile(parent, prefix, suffix);
		else
			return Files.createTempFile(prefix, suffix);
	}

	/**
	 * Deletes the given directory tree, logging any failure.
	 */
	public static boolean deleteDirectory(@Nullable final Path path, final boolean onCacheOnly,
										  final Predicate<Path> generatedPattern,
										  final Predicate<Path> outputRootPattern)
	{
		// A null path is reported as failure without touching the file system.
		if (path == null)
			return false;
		try {
			deleteDirectoryTree(path, onCacheOnly, generatedPattern, outputRootPattern);
			return true;
		} catch (IOException e) {
			logger().warn("Could not delete directory " + path, e);
			return false;
		}
	}

	private static void deleteDirectoryTree(
		@Nullable final Path path, final boolean onCacheOnly,
		@NotNull final Predicate<Path> generatedPattern,
		@NotNull final Predicate<Path> outputRootPattern)
		throws IOException
	{
		// A missing tree is a no-op, so deleteDirectory reports true for a path that is already
		// gone.
		if (path == null || !Files.exists(path))
			return;
		// The real path is resolved first and given to the visitor, while the walk itself starts
		// from the path as given; a failure here surfaces as the IOException that deleteDirectory
		// logs.
		final Path canonical = path.toRealPath();
		Files.walkFileTree(path, new DeleteVisitor(canonical, generatedPattern,
			onCacheOnly, outputRootPattern));
	}

	public static void deleteWithRetry(final Path path)
		throws IOException
	{
		// The loop throws on the 100th failure, so there are at most 99 sleeps: 2, 4, 8, 16, 32
		// and 64 ms, then 93 of 128 ms, about 12 seconds in all.
		int waitTime = 2;
		int retries = 100;

		for (int i = 0; ; ) {
			try {
				Files.deleteIfExists(path);
				break;
			} catch (final IOException e) {
				++i;
				if (i == retries)
					throw e;

				logger().warn("Deleting of " + path + "failed, going to retry.");
				try {
					Thread.sleep(waitTime);
				} catch (final InterruptedException ignore) {}
				if (waitTime < 128)
					waitTime *= 2;
			}
		}
	}

	/**
	 * Adds a separator at the end of the path if it doesn't end on one
	 * already.
	 */
	public static String addTrailingSeparator(String filename)
	{
		// Both the platform separator and '/' count as trailing, but only the platform separator
		// is appended.
		if (!filename.endsWith(File.separator) && !filename.endsWith("/"))
			filename += File.separatorChar;
		return filename;
	}

	public static String removeTrailingSeparator(String filename)
	{
		// Only one separator is removed, e.g. "a//" becomes "a/".
		if (filename.endsWith(File.separator) || filename.endsWith("/"))
			filename = filename.substring(0, filename.length() - File.separator.length());
		return filename;
	}

	public static String readText(final InputStream inStream, final String encoding)
		throws IOException
	{
		// An unknown encoding name makes the InputStreamReader constructor throw, before the try
		// block is reached.
		final BufferedReader br = new BufferedReader(new InputStreamReader(inStream, encoding));
		try {
			final StringBuilder sb = new StringBuilder();
			// Characters are read one at a time; the BufferedReader keeps this from hitting the
			// stream for each character.
			int channel = br.read();
			while (channel >= 0) {
				sb.append((char)channel);
				channel = br.read();
			}
			return sb.toString();
		}
		finally {
			// Closing the reader also closes inStream, so the caller gives up ownership of the
			// stream.
			closeQuietly(br);
		}
	}

	public static String readTextDefault(final InputStream inStream)
		throws IOException
	{
		// The JVM's file.encoding property is used, with UTF-8 only when the property is unset.
		String enc = System.getProperty("file.encoding");
		if (enc == null)
			enc = "UTF-8";
		return readText(inStream, enc);
	}

	public static void copyStream(final InputStream inStream, final OutputStream outStream)
	{
		try {
			try {
				// Data moves in 64 KiB chunks until read reports end of stream; neither stream is
				// closed here, so the caller still owns both.
				final byte[] buffer = new byte[65536];
				int read = inStream.read(buffer);
				while (read > 0) {
					outStream.write(buffer, 0, read);
					read = inStream.read(buffer);
				}
			}
			finally {
				// Flushing in finally pushes out whatever was written, even when reading or
				// writing fails.
				outStream.flush();
			}
		} catch (final Throwable t) {
			// Checked exceptions pass through unwrapped; rethrowUnchecked never returns, so the
			// throw only ends the method.
			throw rethrowUnchecked(t);
		}
	}

	public static void copyFile(final Path srcFile, final Path dstFile)
		throws IOException
	{
		copyFileWithRetry(srcFile, dstFile, false);
	}

	public static void copyFileWithRetry(final Path srcFile, final Path dstFile,
										 final boolean preserveModifyDate)
		throws IOException
	{
		int waitTime = 2;
		int retries = 100;

		// Only the last failure is kept and becomes the cause of the final exception.
		IOException exception = null;
		for  (int i = 0; i < retries; ++i) {
			try {
				copyFileImpl(srcFile, dstFile, preserveModifyDate);
				// Clearing the exception lets a success that follows earlier failures finish
				// without throwing.
				exception = null;
				break;
			} catch (final IOException e) {
				exception = e;
				logger().warn("Copying of " + srcFile + " to "
										+ dstFile + " failed, going to retry.");
				try {
					// Unlike deleteWithRetry, the sleep also follows the last failure, which adds
					// one more 128 ms wait before giving up.
					Thread.sleep(waitTime);
				} catch (final InterruptedException ignore) {}
				if (waitTime < 128)
					waitTime *= 2;
			}
		}

		if (exception != null) {
			throw new IOException("Could not copy " + srcFile + " to " + dstFile + ": "
										+ exception.getMessage(), exception);
		}
	}

	public static void copyFileTo(final Path srcFile, final Path dstFile)
		throws IOException
	{
		copyFileImpl(srcFile, dstFile, false);
	}

	public static void copyFileImpl(@NotNull final Path srcFile, @NotNull final Path dstFile,
									final boolean preserveModifyDate)
		throws IOException
	{
		Path dstTarget;
		// A directory target receives a file named after the source, e.g. copying a/x.txt to
		// directory b writes b/x.txt, replacing any existing file there.
		if (Files.isDirectory(dstFile))
			dstTarget = dstFile.resolve(srcFile.getFileName());
		else
			dstTarget = dstFile;
		Files.copy(srcFile, dstTarget, StandardCopyOption.REPLACE_EXISTING);
		if (preserveModifyDate) {
			try {
				// A failure to copy the timestamp is only logged, because the content has already
				// been copied.
				Files.setLastModifiedTime(dstTarget, Files.getLastModifiedTime(srcFile));
			} catch (IOException e) {
				logger().warn("Could not copy file time from " + srcFile
										+ " to " + dstTarget);
			}
		}
	}

	public static void downloadTo(final URL url, final Path outFile,
								  final LineSeparator lineSep)
		throws IOException
	{
		try (InputStream in = url.openStream()) {
			// The input is decoded as UTF-8 and split into lines with readLine, which accepts \n,
			// \r\n and \r endings.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			try (BufferedWriter out = Files.newBufferedWriter(outFile, StandardCharsets.UTF_8)) {
				boolean needLf = false;
				String s = br.readLine();
				while (s != null) {
					// The separator goes only between lines, so the output never ends with one,
					// even when the source did.
					if (needLf)
						lineSep.write(out);
					out.write(s);
					needLf = true;
					s = br.readLine();
				}
			}
		}
	}

	/**
	 * Replaces existing file while keeping original as temp file
	 * in case update fails.
	 */
	public static void replaceFile(final Path src, final Path dst)
		throws IOException
	{
		// The backup is created in dst's own directory, or in the default temp directory when dst
		// has no parent. The file is created even if dst does not exist.
		final Path tempDst = createTempFileIn(dst.getFileName() + "-", null, dst.getParent());
		if (Files.isRegularFile(dst))
			copyFileTo(dst, tempDst);
		// If this copy throws, the method exits before the delete, so the backup copy of the old
		// dst stays on disk.
		copyFileTo(src, dst);
		Files.deleteIfExists(tempDst);
	}

	public static boolean contentEquals(final Path f1, final Path f2)
		throws IOException
	{
		try (InputStream in1 = Files.newInputStream(f1)) {
			try (InputStream in2 = Files.newInputStream(f2)) {
				// The streams are closed in reverse order of opening when the comparison ends,
				// whatever its result.
				return FileUtils2.streamsEqual(in1, in2);
			}
		}
	}

	public static void writeString(final Path file, final String value)
		throws IOException
	{
		try (Writer writer = PathUtils.openWriter(file)) {
			writer.write(value);
		}
	}

	public static void renameWithRetry(final Path src, final Path dst)
		throws IOException
	{
		int waitTime = 2;
		int retries = 100;

		for (int i = 0; i < retries; ++i) {
			try {
				// REPLACE_EXISTING makes an existing dst get overwritten instead of causing a
				// failure.
				Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
				return;
			} catch (final IOException e) {
				logger().info("Could not rename "
										+ src
										+ " to "
										+ dst);
			}

			// First couple of times we use rename, then fall back
			if (i >= 10 || SystemProperties.getBoolean("core.file.alwaysUseRenameFallback", false)) {
				logger().info("Rename fallback: copying "
										+ src
										+ " to "
										+ dst + ".");
				try {
					Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
					// If the delete fails after a successful copy, dst already holds the content
					// and the loop tries the move again.
					Files.delete(src);
					return;
				} catch (IOException e) {
					logger().warn("Rename fallback failed: " + e.getMessage());
				}
			}

			logger().warn("Renaming of "
										+ src
										+ " to "
										+ dst
										+ " failed, going to retry.");

			ThreadUtils.sleepMillis(waitTime);
			if (waitTime < 128)
				waitTime *= 2;
		}
		// The message records whether each path exists and is writable, evaluated at the moment
		// the retries run out.
		throw new IOException("Could not rename '"
									+ src
									+ "' to '"
									+ dst + "';"
									+ "src.exists=" + Files.exists(src) + ";"
									+ "dst.exists=" + Files.exists(dst) + ";"
									+ "src.canWrite=" + Files.isWritable(src) + ";"
									+ "dst.canWrite=" + Files.isWritable(dst));
	}

	public static boolean anyIndexedExists(final Path src, final Path dst, final int times)
	{
		// Tries dst, then PathUtils.resolveSiblingWithSuffix(dst, "1"), "2", and so on, stopping
		// at the first move that succeeds. For example, times=3 tries three targets, and times<=0
		// tries none and returns false.
		for (int i = 0; i < times; ++i) {
			if (PathUtils.moveFile(src, i == 0 ? dst : PathUtils.resolveSiblingWithSuffix(dst, String.valueOf(i))))
				return true;
		}
		return false;
	}

	public static boolean isTreeEmpty(final Path root)
	{
		// The flag starts as true, and the visitor is handed it to change while walking.
		final BooleanFlag empty = new BooleanFlag(true);
		try {
			Files.walkFileTree(root, new EmptyCheckVisitor(root, empty));
		} catch (final IOException ignore) {
			// A tree that cannot be walked is reported as empty.
			return true;
		}
		return empty.getValue();
	}

	public static List listChildren(final Path from)
		throws IOException
	{
		// Files.list returns only direct children, and the stream must be closed to release the
		// directory handle.
		try (Stream<Path> stream = Files.list(from)) {
			return stream.collect(Collectors.toList());
		} catch (UncheckedIOException e) {
			// Errors during iteration come out as UncheckedIOException and are turned back into a
			// checked IOException.
			throw new IOException(e);
		}
	}

	public static List listFiles(final Path root)
		throws IOException
	{
		return listFilesImpl(root, null, false);
	}

	public static List listFilesNormalized(final Path root)
		throws IOException
	{
		// Each name is mapped to Unicode NFC through TextNormalizer.
		return listFilesImpl(root, (Function<String, String>)s -> TextNormalizer.normalizeNfc(s), false);
	}

	public static List listFilesNormalizedRecursive(final Path root)
		throws IOException
	{
		// Unlike listFilesImpl, this walk starts at root as given, with no real-path resolution
		// and no error suppression.
		return walkFiles(root, (Function<String, String>)s -> TextNormalizer.normalizeNfc(s));
	}

	public static List<Path> listFilesQuietly(final Path root)
	{
		try {
			return listFilesImpl(root, null, true);
		} catch (IOException e) {
			// When onCacheOnly is true, listFilesImpl catches both of its IOException sources, so
			// this wrap is not expected to run.
			throw new BugException(e);
		}
	}

	private static List listFilesImpl(final Path root, @Nullable final Function<String, String> normalize,
									  final boolean onCacheOnly)
		throws IOException
	{
		List files = new ArrayList<>();
		Path canonical = root;
		try {
			// In quiet mode, a root that cannot be resolved is walked as given.
			canonical = root.toRealPath();
		} catch (final IOException e) {
			if (!onCacheOnly)
				throw e;
		}

		// On Windows, don't follow a symlink that resolves to a network share.
		if (Platform2.isWindows() && !root.equals(canonical)) {
			// The check applies only when the real path differs from root, so a UNC root passed
			// directly is still walked.
			if (canonical.toString().startsWith("\\\\")) {
				logger().warn("Won't follow symlink to network share.");
				return files;
			}
		}
		try {
			// The walk starts from the resolved path, not from root.
			Files.walkFileTree(canonical, new CollectVisitor(canonical, onCacheOnly, normalize, files));
		} catch (final IOException | InvalidPathException e) {
			if (!onCacheOnly)
				throw e;
		}
		return files;
	}

	private static List walkFiles(final Path root, @Nullable final Function<String, String> nameMapping)
		throws IOException
	{
		final List files = new ArrayList<>();
		Files.walkFileTree(root, new ListVisitor(root, nameMapping, files));
		return files;
	}

	static Path applyNameMapping(final Path source, @Nullable final Function<String, String> nameMapping)
		throws IOException
	{
		try {
			// The same Path object comes back when there is no mapping, no file name (a root) or
			// no change. Otherwise it becomes a sibling, e.g. a/B.txt mapped to b.txt becomes
			// a/b.txt.
			if (nameMapping == null)
				return source;
			Path name = source.getFileName();
			if (name != null) {
				String s = name.toString();
				String mapped = nameMapping.apply(s);
				return s.equals(mapped) ? source : source.resolveSibling(mapped);
			} else {
				return source;
			}
		} catch (final InvalidPathException e) {
			// An invalid mapped name is reported as an IOException so that callers handle a single
			// exception type.
			throw new IOException(e);
		}
	}

	public static Path toAbsoluteRealPath(final Path original)
		throws IOException
	{
		Path abs = original.toAbsolutePath();
		// A path that does not exist comes back absolute but with links unresolved. toRealPath can
		// still throw if the path vanishes in between.
		if (!Files.exists(abs))
			return abs;
		return abs.toRealPath();
	}

	public static Path toRealPathOrSelf(final Path original, final Logger2 logger)
	{
		try {
			return FileUtils2.toAbsoluteRealPath(original);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			// On failure the original argument is returned, which may be relative, not its
			// absolute form.
			return original;
		}
	}

	/**
	 * Makes the given file read-only.
	 *
	 * @param root the path
	 * @param logger the logger
	 */
	public static void makeReadOnly(final Path root, final Logger2 logger)
	{
		final File file = root.toFile();
		// The first call removes write permission for everyone; if that fails, the second removes
		// it only for the owner. A failure of either is only logged.
		if (!file.setWritable(false, false)) {
			logger.warn("Couldn't set read-only (1): " + file);

			if (!file.setWritable(false, true))
				logger.warn("Couldn't set read-only (2): " + file);
		}
	}

	public static byte[] sha1Of(final InputStreamOpener file)
	{
		// "SHA" is the JCA alias for SHA-1.
		return digest(InputStreamSource.fromNullableOpener(file), "SHA");
	}

	public static byte[] sha1OfStream(final InputStreamSource source)
	{
		return digest(source, "SHA");
	}

	public static byte[] digest(final InputStreamSource source, final String algorithm)
	{
		try {
			final MessageDigest digest = MessageDigest.getInstance(algorithm);
			return (byte[]) source.consumeWith(stream -> {
				byte[] buffer = new byte[65536];

				boolean read = false;
				// The stream is digested in 64 KiB chunks.
				for (int p = stream.read(buffer); p > 0; p = stream.read(buffer)) {
					digest.update(buffer, 0, p);
					read = true;
				}
				// An empty stream yields an empty array rather than the digest of empty input, so
				// callers can tell no data from data.
				return read ? digest.digest() : new byte[0];
			});
		} catch (final Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	public static byte[] readAllBytes(final InputStream in)
		throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
		int bufferSize = 4096;
		byte[] data = new byte[bufferSize];
		while (true) {
			// Reads 4096-byte chunks until end of stream. The stream is left open for the caller.
			int chunkSize = in.read(data, 0, data.length);
			if (chunkSize == -1)
				break;

			buffer.write(data, 0, chunkSize);
		}
		return buffer.toByteArray();
	}

	public static void readFully(final InputStream in, final byte[] buffer, int off, int len)
		throws IOException
	{
		// Fills exactly len bytes starting at off, e.g. len=10 may be served as 6 then 4. A read
		// of 0 or -1 before that point counts as premature end and throws EOFException.
		while (len > 0) {
			int read = in.read(buffer, off, len);
			if (read <= 0)
				throw new EOFException();

			off += read;
			len -= read;
		}
	}

	public static long countBytes(final InputStream in)
		throws IOException
	{
		// The stream is consumed to its end. A long count keeps sizes over 2 GiB correct.
		long count = 0;
		byte[] buffer = new byte[65536];
		while (true) {
			int read = in.read(buffer, 0, buffer.length);
			if (read == -1)
				break;
			count += read;
		}
		return count;
	}

	public static boolean streamsEqual(final InputStream in1, final InputStream in2)
		throws IOException
	{
		return compareStreams(in1, in2);
	}

	/**
	 * Closes the given {@code closeable} and suppresses any error that
	 * might occur.
	 */
	public static void closeQuietly(@Nullable final Closeable closeable)
	{
		// Only IOException is suppressed; runtime exceptions from close still propagate.
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (final IOException ignore) {
		}
	}

	public static void closeSocketQuietly(final Socket socket)
	{
		// Unlike closeQuietly, there is no null check here.
		try {
			socket.close();
		} catch (final IOException ignore) {}
	}

	public static void writeBom(final Charset encoding, final OutputStream out)
		throws IOException
	{
		// Writes the standard byte order mark for UTF-16LE, UTF-16BE or UTF-8. Any other charset,
		// including plain UTF-16, gets nothing.
		if (StandardCharsets.UTF_16LE.equals(encoding)) {
			out.write(0xFF);
			out.write(0xFE);
		} else if (StandardCharsets.UTF_16BE.equals(encoding)) {
			out.write(0xFE);
			out.write(0xFF);
		} else if (StandardCharsets.UTF_8.equals(encoding)) {
			out.write(0xEF);
			out.write(0xBB);
			out.write(0xBF);
		}
	}

	/**
	 * Like Path#isAbsolute, but on Windows also accepts a bare drive such as "C:".
	 */
	public static boolean isAbsolutePath(@NotNull final Path path)
	{
		if (path.isAbsolute())
			return true;
		String s = path.toString();
		// Example: on Windows "C:" and "c:" count as absolute, because the first character is
		// upper-cased before the range check, while "C:x" has length 3 and does not.
		return Platform2.isWindows() && s.length() == 2
									&& RangeUtils.isInRange('A', Character.toUpperCase(s.charAt(0)), 'Z')
									&& s.charAt(1) == ':';
	}

	@Nullable
	public static Path findExistingDirectoryAncestor(@Nullable Path path)
	{
		// The path itself is returned if it is a directory. A relative path such as missing/x ends
		// with null, because the current directory is never checked.
		while (path != null) {
			if (Files.isDirectory(path))
				return path;
			path = path.getParent();
		}
		return null;
	}

	@Nullable
	public static Path commonAncestorDirectory(Path a, Path b)
	{
		// The path with the longer string is shortened, and b on a tie, until both are equal and
		// name an existing directory. Example: /x/y/f.txt and /x/z go to /x/y, then b becomes /x,
		// then a becomes /x, giving /x. Null results when there is no common directory, as with a
		// relative and an absolute path.
		while (a != null && b != null) {
			if (a.equals(b) && Files.isDirectory(a))
				return a;

			if (a.toString().length() > b.toString().length())
				a = a.getParent();
			else
				b = b.getParent();
		}
		return null;
	}

	@Nullable
	public static String relativePath(@NotNull final Path from, @NotNull final Path to)
	{
		Path c = commonAncestorDirectory(from, to);
		if (c == null)
			return null;
		StringBuilder sb = new StringBuilder();

		Path x = from;
		// One "../" is added per step from `from` up to the ancestor, counting `from` itself;
		// from=/x/y/f.txt with ancestor /x gives "../../".
		while (!x.equals(c)) {
			sb.append("../");
			x = x.getParent();
		}
		if (sb.length() == 0)
			sb.append("./");

		FsPath rp = PathConverter.relativize(c, to);
		if (rp == null)
			throw new BugException(x + "\n" + to + "\n" + c);

		// The first character of the relativized path string is dropped before it is appended.
		sb.append(rp.getPathString().substring(1));

		return sb.toString();
	}

	public static String logCommand(final ProcessBuilder builder, final Logger2 logger)
	{
		return logCommandWithLabel(builder, logger, null);
	}

	public static String logCommandWithLabel(final ProcessBuilder builder, final Logger2 logger,
											 @Nullable final String label)
	{
		final String cmd = joinCommand(builder.command());
		// builder.directory() is null when the process inherits the current working directory, and
		// the log then shows "[null]".
		logger.info("Executing "
								+ (label != null ? label + " " : "")
								+ "[" + builder.directory() + "] "+ cmd);
		if (logger.isDebugEnabled()) {
			logger.debug(" with the following environment variables:");
			final Map<String, String> env = builder.environment();
			List<String> keys = new ArrayList<>(env.keySet());
			// Sorting the keys keeps the debug output in a stable order.
			Collections.sort(keys);
			for (String key : keys) {
				logger.debug(" " + key + "=" + env.get(key));
			}
		}
		return cmd;
	}

	//\todo Escaping
	@NotNull
	public static String joinCommand(final List<String> command)
	{
		final StringBuilder sb = new StringBuilder();
		for (final String word : command) {
			if (sb.length() > 0)
				sb.append(' ');
			// Words containing a space are wrapped in double quotes, e.g. ["ls", "my dir"] gives
			// ls "my dir"; quotes inside words are copied unchanged.
			boolean quotes = StringUtils.containsChar(word, ' ');
			if (quotes)
				sb.append('"');
			sb.append(word);
			if (quotes)
				sb.append('"');
		}
		final String s = sb.toString();
		return s;
	}

	public static void prependToPath(final String newPathEntry, final ProcessBuilder builder)
	{
		Map<String, String> env = builder.environment();
		Pair<String, String> key = pathWithEntry(newPathEntry, env);
		// The pair's key may be an existing entry with different case, so the existing variable is
		// updated rather than a second one being added.
		env.put(key.first, key.second);
	}

	public static Pair<String, String> pathWithEntry(final String dir, final Map<String, String> env)
	{
		final String name = "PATH";
		Map.Entry<String, String> entry = findEntryIgnoringCase(name, env);
		if (entry == null) {
			return new Pair<>(name, dir);
		} else {
			String key = entry.getKey();
			String value = entry.getValue();
			// Entries are compared as exact strings after splitting on File.pathSeparator. A
			// directory already present leaves the value unchanged; otherwise it goes in front,
			// e.g. "/opt/x" before "/usr/bin" gives "/opt/x:/usr/bin" on Unix.
			Iterable<String> path = StringUtils.tokenize(value, File.pathSeparator);
			for (String s : path) {
				if (dir.equals(s))
					return new Pair<>(key, value);
			}
			return new Pair<>(key, dir + File.pathSeparator + value);
		}
	}

	@Nullable
	private static Map.Entry<String, String> findEntryIgnoringCase(final String upperCaseName,
																   final Map<String, String> env)
	{
		for (final Map.Entry<String, String> entry : env.entrySet()) {
			String key = entry.getKey();
			// Only on Windows are keys upper-cased, so "Path" matches there; elsewhere the match
			// is exact, and the name passed in must already be upper case.
			if (Platform2.isWindows())
				key = key.toUpperCase();
			if (upperCaseName.equals(key))
				return entry;
		}
		return null;
	}

	@NotNull
	public static InputStream openInputStream(@NotNull final URLConnection connection)
		throws IOException
	{
		InputStream ret;
		try {
			ret = connection.getInputStream();
		} catch (final IllegalArgumentException | NullPointerException e) {
			// These unchecked failures from getInputStream are turned into IOException so callers
			// deal with one exception type.
			throw new IOException(e);
		}
		return ret;
	}

	public static String encodeBase64(@NotNull final byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static boolean isSameFileStore(@NotNull Path f1, @NotNull Path f2)
	{
		// Equal paths are answered without I/O. Otherwise the nearest existing ancestors are
		// compared by FileStore, and false is returned when either has none.
		if (f1.equals(f2))
			return true;
		try {
			f1 = findExistingPath(f1);
			f2 = findExistingPath(f2);
			if (f1 == null || f2 == null)
				return false;
			return Objects.equals(Files.getFileStore(f1), Files.getFileStore(f2));
		} catch (final IOException e) {
			logger().warn("Failed to detect file stores", e);
			return false;
		}
	}

	@Nullable
	public static Path findFileSystemRoot(@NotNull final Path rawPath)
	{
		Path p = findExistingPath(rawPath);

		if (p == null)
			return null;

		Logger2 logger = logger();

		Path child = p;
		try {
			// The climb continues while the parent lies on the same FileStore, and returns the
			// topmost path still on it. For example, with /mnt/usb on its own store,
			// /mnt/usb/dir/f gives /mnt/usb.
			FileStore fs = Files.getFileStore(p);
			logger.debug("fileStore " + DebugFlags.describe(fs));
			Path path = p.getParent();
			while (path != null) {
				logger.debug("getFileSystemRoot " + path);
				FileStore pfs = Files.getFileStore(path);
				logger.debug("parentFileStore " + DebugFlags.describe(pfs));
				if (!Objects.equals(pfs, fs))
					return child;
				child = path;
				path = path.getParent();
			}
			return child;
		} catch (IOException e) {
			logger.warn("Could not find file system root for " + child);
			// On failure, the last path confirmed on the same store is returned.
			return child;
		}
	}

	public static int extensionIndex(final String fileName)
	{
		int ibs = fileName.lastIndexOf(' ');
		int idt = fileName.lastIndexOf('.');
		// The dot must not be the first character, must come after the last space and must not be
		// the last character. So ".bashrc", "a.b c" and "a." all give -1.
		if (idt >= 1 && idt >= ibs && idt != fileName.length() - 1) {
			String ext2 = fileName.substring(idt + 1).toLowerCase(Locale.ROOT);
			if (ext2.equals("gz") || ext2.equals("bz2")) {
				int idt2 = fileName.lastIndexOf('.', idt - 1);
				// For .gz or .bz2, a preceding non-empty ".tar" pulls the index back. In
				// "x.tar.gz", idt moves from 5 to 1; "a..gz" keeps 2 because the second dot
				// directly follows the first.
				if (idt2 >= 1 && idt2 >= ibs && idt2 != idt - 1) {
					String ext3 = fileName.substring(idt2 + 1, idt).toLowerCase(Locale.ROOT);
					if (ext3.equals("tar"))
						idt = idt2;
				}
			}
		} else {
			idt = -1;
		}
		return idt;
	}

	public static Charset charsetForName(final String name, final Logger2 logger)
	{
		Charset ret;
		try {
			ret = Charset.forName(name);
		} catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
			logger.warn("Unsupported encoding " + name);
			// Invalid and unsupported names both fall back to UTF-8 with a warning.
			ret = StandardCharsets.UTF_8;
		}
		return ret;
	}

	public static Writer newWriter(final Charset encoding, final CodingErrorAction action,
								   @NotNull final OutputStream stream)
	{
		CharsetEncoder enc = encoding.newEncoder();
		// Only the unmappable-character action is set; malformed input keeps the encoder's default
		// of REPORT.
		enc.onUnmappableCharacter(action);
		return new OutputStreamWriter(stream, enc);
	}

	private static boolean compareStreams(InputStream in1, InputStream in2)
		throws IOException
	{
		// Buffering may read ahead from the given streams, so they cannot be read further
		// afterwards.
		in1 = new BufferedInputStream(in1);
		in2 = new BufferedInputStream(in2);
		int ch;
		do {
			ch = in1.read();
			// The loop ends only when both streams reach -1 together; a shorter stream gives -1
			// against a byte and so compares unequal.
			if (ch != in2.read())
				return false;
		} while (ch != -1);
		return true;
	}

	public static boolean isAncestorOrSelf(Path parent, final Path child)
	{
		// The walk goes up from `parent` and reports whether `child` is that path or one of its
		// ancestors; parent=/a/b/c with child=/a is true. The check is purely lexical.
		while (parent != null) {
			if (parent.equals(child))
				return true;
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * Deletes a single file.
	 */
	public static void deleteFile(final Path target, final boolean fallbackToOld)
		throws IOException
	{
		try {
			Files.delete(target);
		} catch (final AccessDeniedException e) {
			// Only AccessDeniedException leads to the File.delete fallback; other failures, such
			// as a missing file, always propagate.
			if (!fallbackToOld)
				throw e;
			if (!target.toFile().delete())
				throw new IOException("Could not delete file '" + target + "'");
		}
	}

	public static InputStream buffered(final InputStream inputStream)
	{
		// A stream that is already buffered is returned as is, to avoid wrapping it twice.
		return inputStream instanceof BufferedInputStream
			? inputStream
			: new BufferedInputStream(inputStream);
	}

	/**
	 * Makes the given path canonical regarding uppercase/lowercase.
	 */
	public static Path canonicalPath(@NotNull final Path input)
	{
		return canonicalPathWithin(input, null);
	}

	public static Path canonicalPathWithin(@NotNull final Path input, @Nullable Path searchRoot)
	{
		// Reaching searchRoot stops the recursion, so its own ancestors are neither listed nor
		// changed.
		if (Objects.equals(input, searchRoot))
			return searchRoot;
		Path parent = input.getParent();
		if (parent == null)
			return input;
		// Parents are handled first, recursively, so each ancestor level costs one directory
		// listing.
		parent = canonicalPathWithin(parent, searchRoot);
		try {
			final Collection<Path> files = listFiles(parent);
			// An entry equal to input under Path.equals supplies its file name. If none matches,
			// or listing fails, input's own name is kept under the processed parent.
			for (final Path path : files)
				if (path.equals(input))
					return parent.resolve(path.getFileName());
		} catch (IOException ignore) {}
		return parent.resolve(input.getFileName());
	}

	public static String describePath(@NotNull final Path path)
	{
		String s = path.toString();
		// Hex of the string's UTF-8 bytes follows in brackets, which separates names that print
		// alike but differ in bytes.
		return s + " [" + StringUtils.toHex(s.getBytes(StandardCharsets.UTF_8), false) + "]";
	}

	private static <E_ extends Throwable> RuntimeException rethrowUnchecked(final Throwable e)
		throws E_
	{
		// Erasure makes this cast unchecked, so the original exception is thrown unchanged even
		// when it is checked. The method never returns normally, and its RuntimeException return
		// type lets callers write throw.
		throw (E_)e;
	}

	@Nullable
	private static Path findExistingPath(Path rawPath)
	{
		Logger2 logger = logger();
		logger.debug("getExistingPath " + rawPath);
		Path p = rawPath;
		try {
			// When the real path cannot be resolved, the search continues from the raw path.
			p = rawPath.toRealPath();
		} catch (IOException e) {
			logger.debug("Failed to real path for " + rawPath, e);
		}
		// Climbs to the first ancestor that exists and returns null if none does, e.g. a relative
		// path whose first component is missing.
		while (p != null) {
			if (Files.exists(p)) {
				logger.debug("getExistingPath-exists " + p);
				break;
			}
			p = p.getParent();
			logger.debug("getExistingPath-parent " + p);
		}
		return p;
	}
}
