package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PathCommand extends RepoCommand {
	/**
	 * Caps the combined path length per command; defaults to 32000, configurable from 0 to
	 * Integer.MAX_VALUE.
	 */
	private static final int maxCommandLength = SystemProperties.getInt("debug.core.maxCommandLineLength", 0, Integer.MAX_VALUE, 32000);

	private final RepoPaths repo;

	protected PathCommand(@NotNull RepoPaths repo, @NotNull GitCommandRunner env) {
		super(repo.getRootPath(), env);

		this.repo = repo;
	}

	protected final RepoPaths isCached() {
		return this.repo;
	}
	
	protected final List checkContinuous(List paths) {
		List result = new ArrayList();
		Iterator i = paths.iterator();
		while (i.hasNext()) {
			Path path = (Path)i.next();
			result.add(toRelativePath(path));
		}
		return result;
	}
	
	protected final String toRelativePath(Path path) {
		String repo = PathUtils.getAbsolutePath(this.repo.getRootPath());
		String absolute = PathUtils.getAbsolutePath(path);
		
		// Paths outside the repository are returned absolute instead of failing, with only a
		// warning.
		if (!absolute.startsWith(repo)) {
			log.warn("Path '" + absolute + "' is not contained in repository.");
			return absolute;
		}
		
		// For root /repo and /repo/src/A.java this yields src/A.java once the leading separator is
		// removed.
		String result = absolute.substring(repo.length());
		if (result.startsWith(File.separator)) {
			result = result.substring(1);
		}
		
		return result;
	}

	protected final Path resolvePath(FsPath path) throws InvalidFsPathException {
		return this.repo.toPath(path);
	}
	
	protected final List toPaths(List paths) throws InvalidFsPathException {
		return PathPatterns.toPaths(paths, this.repo);
	}
	
	protected void runWithStdin(CommandLine cl, List paths, @NotNull OutputListener listener) throws GitException {
		log.info("Using --stdin containing following: "  + paths);
		cl.add("--stdin");
		
		StringBuilder builder = new StringBuilder();
		Iterator i = paths.iterator();
		while (i.hasNext()) {
			FsPath path = (FsPath)i.next();
			// Paths are separated by newlines, with no trailing newline after the last one.
			builder.append(path.toRelativeString());
			if (i.hasNext()) {
				builder.append("\n");	
			}
		}
		

		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		ByteArrayInputStream stdin = new ByteArrayInputStream(builder.toString().getBytes(StandardCharsets.UTF_8));
		
		InMemoryProcessStreams source = new InMemoryProcessStreams(this, stdout, stderr, stdin);
		createRunner(cl).execute(source, listener);
	}
	
	/** 
	 * Divides given list of paths into smaller lists that can be passed to GIT in one command. 
	 * Actual number of paths in each sublist depends on length of each file name. The order of
	 * elements from given list is kept.
	 * 
	 * @param paths list of paths to divide, given list is left empty after calling this method
	 * @return list of paths, each element is list of paths that can be passed to GIT in one command
	 */
	protected final List splitByLength(List paths) {
		List result = new ArrayList();
		List chunk = takeChunk(paths);
		
		while (chunk.size() > 0) {
			result.add(new ArrayList(chunk));
			chunk = takeChunk(paths);
		}
		
		// No input paths gives an empty result, which must return here before getLast would fail.
		if (result.isEmpty()) {
			return result;
		}
		
		if (((List)result.getLast()).isEmpty()) {
			result.removeLast();
		}
		
		Assertions.assertTrue(((List)result.getLast()).size() > 0);
		return result;
	}
	
	private List takeChunk(List paths) {
		List result = new ArrayList();
		
		int sum = 0;
		while (paths.size() > 0) {
			Path path = (Path)paths.getFirst();
			sum += PathUtils.getAbsolutePath(path).length() + 1; // + 1 for white space

			// A chunk always takes at least one path, so a single path longer than the limit still
			// goes through alone. With a limit of 10, paths of 4 and 5 chars count 5 and 6, so the
			// second starts a new chunk.
			if (sum > maxCommandLength && result.size() > 0) {
				break;
			}
			
			paths.removeFirst();
			result.add(path);
		}
		
		return result;
	}
}
