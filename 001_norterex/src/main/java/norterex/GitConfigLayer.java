/*
 * Models one git-style config file as a layer linked to an optional parent layer, so lookups walk
 * from this layer outward and the nearest layer with a match wins. Static factories build the
 * chain from the ALLUSERSPROFILE directory, the context's alt dir, the XDG config file and the
 * context directory's .gitconfig, with a repository config on top for open. Setters only replace
 * this layer's parsed state and leave parents untouched. load() writes that state back through a
 * lock file. loadCached reuses a StateCache entry per path while the file's time-and-size digest
 * is unchanged.
 */
package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.SequencedSet;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitConfigLayer extends AbstractGitConfigReader implements WritableConfig {
	private static final Logger2 LOG = Log.getLogger("norterex.core.config.cache");
	
	private final Path path;
	/**
	 * Passed with path to FileSource when this layer is parsed.
	 */
	private final Path root;
	/**
	 * Handed to the parser; every factory here passes false.
	 */
	private final boolean readOnly;
	private final @Nullable GitConfigLayer parent;
	/**
	 * When a walk starts at this layer, this value is handed to the state lookups of every layer
	 * in the chain, parents included.
	 */
	private final @Nullable HeadFile gitDir;

	/**
	 * Starts as the EMPTY instance until readState or a cache hit replaces it; isDirty and
	 * loadIfNeeded compare against that instance by identity.
	 */
	private ParsedConfigFile state = ParsedConfigFile.EMPTY;
	
	public static @NotNull GitConfigLayer create(
			@NotNull Path path,
			@NotNull Path root,
			@Nullable GitConfigLayer parent,
			@Nullable HeadFile gitDir) {
		return new GitConfigLayer(path, root, parent, gitDir, false);
	}

	public static @NotNull GitConfigLayer createFor(
			@NotNull Path path,
			@NotNull ConfigContext context,
			@Nullable GitConfigLayer parent,
			@Nullable HeadFile gitDir) {
		return new GitConfigLayer(path, context.getDir(), parent, gitDir, false);
	}

	public static @Nullable GitConfigLayer findRepository(ConfigContext context) {
		// When ALLUSERSPROFILE is unset there is no layer; otherwise the layer is created whether
		// or not the file exists.
		String allUsersProfile = System.getenv("ALLUSERSPROFILE");
		Path root = context.getDir();
		
		if (allUsersProfile == null) {
			return null;
		}

		Path path = Paths.get(allUsersProfile).resolve("Git/config");
		return create(path, root, null, null);
	}

	public static @Nullable GitConfigLayer forGitDir(@Nullable GitConfigLayer parent, ConfigContext context) {
		Path gitDir = context.getAltDir();
		// Without an alt dir the result is null, and the given parent is not carried into any
		// chain.
		if (gitDir == null)
			return null;
		return create(gitDir, context.getDir(), parent, null);
	}

	public static @NotNull GitConfigLayer loadRepoConfig(@Nullable GitConfigLayer parent, ConfigContext context) {
		GitConfigLayer config = null;
		Path root = context.getDir();
		Path xdgPath = resolveXdgConfig("config");
		
		// An existing XDG file becomes a layer and the parent of the .gitconfig layer created
		// next.
		if (Files.isRegularFile(xdgPath)) {
			config = create(xdgPath, root, parent, null);
			parent = config;
		}
		
		Path path = root.resolve(".gitconfig");
		// The .gitconfig layer is made when that file exists, or as a fallback when no XDG layer
		// was made, so the result is never null. With only the XDG file present, the XDG layer
		// itself is returned.
		if (Files.isRegularFile(path) || config == null) {
			config = create(path, root, parent, null);
		}

		return config;
	}

	public static @NotNull GitConfigLayer create(ConfigContext context) {
		// parent chain, lowest precedence first:
		// %ALLUSERSPROFILE%/Git/config, the system config file,
		// $XDG_CONFIG_HOME/git/config (if present), $HOME/.gitconfig
		return loadRepoConfig(forGitDir(findRepository(context), context), context);
	}

	public static @NotNull GitConfigLayer open(@NotNull Path gitDir, ConfigContext context) {
		// Builds the repository's own config layer on top of the full global chain, and reads the
		// HeadFile from the same directory.
		return create(gitDir.resolve("config"), context.getDir(), GitConfigLayer.create(context), HeadFile.read(gitDir));
	}
	
	public static @NotNull GitConfigLayer createBare(@Nullable GitConfigLayer parent, ConfigContext context) {
		// loaded rereads every layer of the chain, so the returned layer is ready to query.
		return loaded(loadRepoConfig(parent, context));
	}

	public static @NotNull GitConfigLayer createBare(ConfigContext context) {
		return loaded(create(context));
	}

	public static @NotNull GitConfigLayer openAt(@NotNull Path gitDir, @NotNull ConfigContext context) {
		return loaded(open(gitDir, context));
	}

	public static @NotNull Path resolveXdgConfig(@NotNull String name) {
		String xdg = System.getenv("XDG_CONFIG_HOME");
		if (xdg == null) {
			// With no XDG_CONFIG_HOME and user.home "/h", this gives "/h/.config" and the result
			// is "/h/.config" joined with "git/config" for name "config".
			xdg = StringUtils.ensureTrailing(System.getProperty("user.home"), '/') + ".config";
		}
		
		return PathUtils.toPathFromParts(xdg, "git/" + name);
	}
	
	@SuppressWarnings({"null", "UnnecessaryLocalVariable"})
	public static @Nullable Path resolveCoreFile(@NotNull String key, @NotNull String defaultName, @NotNull Path root, @NotNull Config gitConfig, @NotNull ConfigContext context) {
		String s = gitConfig.getValue("core", null, key);
		
		Path result;
		if (s != null) {
			if (s.startsWith("~/")) {
				// "~/x" resolves to x under the context directory, not under user.home.
				Path path = PathUtils.resolveChild(getRepoPath(context), s.substring(2));
				result = path;
			} else if (s.startsWith("~") && s.contains("/")) {
				// ~user/... is resolved next to the home directory
				String username = s.substring(1, s.indexOf("/"));
				// "~u/x" resolves to "/x" under a directory named u beside the context directory.
				// With no parent directory, the result is null.
				Path userRoot = getRepoPath(context).getParent();
				if (userRoot != null) {
					result = PathUtils.resolveChild(userRoot.resolve(username), s.substring(s.indexOf("/")));
				} else {
					result = null;
				}
			} else {
				// Other values are used as-is when absolute and resolved against root when
				// relative; an absent key falls back to the XDG path for defaultName.
				Path file = PathUtils.toPathStrict(s);
				if (file.isAbsolute()) {
					result = file;
				} else {
					result = PathUtils.resolveChild(root, s);
				}
			}
		} else {
			result = resolveXdgConfig(defaultName);
		}
		
		return result;
	}

	static void loadCached(@NotNull GitConfigLayer config, @NotNull StateCache cache) {
		// Each layer in the chain is checked independently against the cache, keyed by its own
		// path.
		for (GitConfigLayer current = config; current != null; current = current.parent) {
			CachedState cached = cache.get(current.path);
			BigInteger digest = null;
			try {
				digest = findGitDir(current.path);
			} catch (IOException e) {
				LOG.warn("Can't determine timestamp for '" + current.path + "' -- rereading now. Details: " + e.getMessage());
			}
			// The stored digest is never null, so a failed digest read always forces a reread.
			if (cached != null && Objects.equals(cached.digest, digest)) {
				current.state = cached.state;
			} else {
				current.readState();
				// Only layers whose digest was computed are cached; a missing file still yields a
				// non-null digest here.
				if (digest != null) {
					cache.put(current.path, new CachedState(current.state, digest));
				}
			}
		}
	}

	private GitConfigLayer(@NotNull Path path, @NotNull Path root, @Nullable GitConfigLayer parent, @Nullable HeadFile gitDir, boolean readOnly) {
		super(path.toString());
		this.parent = parent;
		this.path = path;
		this.root = root;
		this.gitDir = gitDir;
		this.readOnly = readOnly;
	}

	@Override
  public boolean hasSection(@NotNull String section) {
		GitConfigLayer config = this;
		while (config != null) {
			// The first layer that has the section answers true; parents are consulted only on a
			// miss.
			if (config.state.hasSection(section, gitDir)) return true;
			config = config.parent;
		}
		return false;
  }

	@Override
  public @NotNull SequencedSet getSubsectionNames(@NotNull String section) {
		// This layer's names come first, then each parent's, and the LinkedHashSet drops repeats.
		SequencedSet<String> result = new LinkedHashSet<>();
		GitConfigLayer config = this;
		while (config != null) {
			result.addAll(config.state.getSubsections(section, gitDir));
			config = config.parent;
		}
		return result;
  }

	@Override
  public boolean hasOption(@NotNull String section, @Nullable String subsection) {
		GitConfigLayer config = this;
		while (config != null) {
			if (config.state.hasKey(section, subsection, gitDir)) return true;
			config = config.parent;
		}
		return false;
  }

	@Override
  public boolean hasValue(@NotNull String section, @Nullable String subsection, @NotNull String option) {
		GitConfigLayer config = this;
		while (config != null) {
			if (config.state.hasEntry(section, subsection, option, gitDir)) return true;
			config = config.parent;
		}
		return false;
  }

	@Override
  public void setEntry(@NotNull String section, @Nullable String subsection, @NotNull String option, boolean value) {
		// The boolean is stored as the text "true" or "false".
		state = ParsedConfigFile.set(state, section, subsection, option, Boolean.toString(value));
  }

	@Override
  public void setValue(@NotNull String section, @Nullable String subsection, @NotNull String option, @NotNull String value) {
		state = ParsedConfigFile.set(state, section, subsection, option, value);
	}

	@Override
  public void unsetValue(@NotNull String section, @Nullable String subsection, @NotNull String option) {
		// Unsetting is done as a setAll with no values.
		state = ParsedConfigFile.setAll(state, section, subsection, option, Collections.emptyList());
  }

	@Override
  public void unset(@NotNull String section, @Nullable String subsection) {
		state = ParsedConfigFile.unset(state, section, subsection);
  }

	@Override
  public void setMultiValues(@NotNull String section, @Nullable String subsection, @NotNull String option, @NotNull List values) {
		state = ParsedConfigFile.setAll(state, section, subsection, option, values);
	}

	@Override
  public void forEachEntry(@NotNull ConfigEntryHandler entries) {
		if (state == null) return;
		
		GitConfigLayer config = this;
		while (config != null) {
			final GitConfigLayer currentConfig = config;
			
			// Entries are reported from this layer first, then from each parent, each tagged with
			// the path of the layer it came from.
			config.state.forEachEntry(gitDir, (section, subsection, name, value) -> entries.process(section, subsection, name, value, currentConfig.path));
			config = config.parent;
		}
  }

	@Override
  public @NotNull Path getPath() {
		return path;
	}

	@Override
  public void reload() {
  	// Parents are reread before this layer, so reloading any layer refreshes the whole chain
  	// beneath it.
  	if (parent != null) {
  		parent.reload();
  	}
  	readState();
  }

	@Override
	public void load() throws SourceException {
  	GitLockFile lock;
		try {
			// The lock is taken before any bytes are written. A missing file is named in the
			// SourceException detail.
			lock = GitLockFile.acquire(path);
		} catch (IOException e) {
			String message = e.getMessage();
			if (e instanceof NoSuchFileException) {
				message = "No such file: " + message;
			}
			throw SourceException.withDetail("Failed to write '" + path.toString() + "'", "The lock-file could not be acquired due to following reason:\n\n" + message, e);
		}
		try {
	  	lock.writeContent(ParsedConfigFile.toBytes(state));
  	} catch (IOException e) {
			// On a write failure the lock is rolled back before the error is rethrown.
			lock.rollback();
			throw SourceException.ofCause(path.toString(), null, e);
		}
	}

	@Override
	public boolean isDirty() {
  	return state != ParsedConfigFile.EMPTY;
  }

	@Override
	public boolean sameAs(@NotNull WritableConfig other) {
		// Assumes other is a GitConfigLayer; any other type throws ClassCastException.
		GitConfigLayer c2 = (GitConfigLayer) other;
  	// Only this layer's own entries are compared; parents are ignored.
  	return state.hasSameEntries(c2.state);
  }

	@Override
  protected @Nullable ConfigLine findEntry(@NotNull String section, @Nullable String subsection, @NotNull String option) {
		GitConfigLayer config = this;
		while (config != null) {
			// The nearest layer's entry shadows the same option in parents.
			ConfigLine v = config.state.getEntry(section, subsection, option, gitDir);
			if (v != null) return v;
			config = config.parent;
		}

		return null;
  }

	@Override
  protected @NotNull List listValues(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigFormat format) {
		List result = new ArrayList();
		GitConfigLayer config = this;
		while (config != null) {
			List curEntries = config.state.getEntries(section, subsection, name, gitDir);
			
			switch (format) {
			case legacy:
				// Each layer's entries are inserted at the front, so parents precede children.
				// Legacy example: this layer [a,b] and parent [c] give [c,a,b].
				result.addAll(0, curEntries);
				break;
			case git:
				// Each layer's entries are reversed before being prepended. The same example gives
				// [c,b,a].
				result.addAll(0, CollectionUtils.reversedCopy(curEntries));
				break;
			default:
				throw new BugException();
			}

			config = config.parent;
		}
		
		return result;
  }

	public @Nullable GitConfigLayer getParent4() {
  	return parent;
  }	
	
	@Override
	public Config getEffective() {
	  // The view covers only this layer's state, not its parents.
	  return new RepoConfigSource(state, "");
  }
	
	public void loadIfNeeded() {
		// Reads only if nothing has been loaded yet; reload also rereads every parent.
		if (state == ParsedConfigFile.EMPTY) {
  		reload();
  	}
  }

	@SneakyThrows
	private void readState() {
		if (LOG.isDebugEnabled()) {
			StringWriter sw = new StringWriter();
			// At debug level, the caller's stack is logged flattened to one line to show who
			// triggered the load.
			new Exception().printStackTrace(new PrintWriter(sw));
			LOG.debug("Load state for '" + path + "' [" + sw.toString().replace("\r\n", "\n").replace("\n", " ").replace("\t", " ") + "]");
		}
		try {
	  	state = ParsedConfigFile.parse(FileSource.create(path, root), readOnly);
  	} catch (AccessDeniedException e) {
			LOG.warn("Access denied to config file '" + path + "'");
  	} catch (IOException e) {
			// @SneakyThrows lets this checked SourceException escape without a throws clause.
			throw SourceException.ofCause(path.toString(), null, e);
		}
  }

	private static Path getRepoPath(ConfigContext context) {
		return context.getDir();
	}

	// digest of modification time and size; ZERO if the file does not exist
	private static @NotNull BigInteger findGitDir(Path gitDir) throws IOException {
		MessageDigest sha1;
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new BugException(e);
		}
		
		try {
			FileTime lastModified = Files.getLastModifiedTime(gitDir);
			// The two's-complement bytes of the modification time in millis and of the size are
			// hashed, so a change in either alters the digest.
			sha1.update(BigInteger.valueOf(lastModified.toMillis()).toByteArray());
			sha1.update(BigInteger.valueOf(Files.size(gitDir)).toByteArray());
		} catch (NoSuchFileException e) {
			// A missing file gives ZERO instead of an exception; other IO errors propagate to
			// loadCached.
			return BigInteger.ZERO;
		}
		// The digest bytes are read as a signed value, so the result may be negative.
		return new BigInteger(sha1.digest());
	}

	private static GitConfigLayer loaded(GitConfigLayer result) {
	  // reload walks and rereads all parents first.
	  result.reload();
	  return result;
  }

	@Override
	public @Nullable Config getParent() {
		return getParent4();
	}
}
