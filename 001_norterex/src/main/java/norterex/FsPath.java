/*
 * Models slash-separated paths in two forms: chain-linked nodes that hold only a name and point to
 * an absolute parent, and string-backed nodes that keep the full text such as "/a/b". The
 * constructor picks the form: a node is linked, and carries flag 1, only when its parent carries
 * that flag, and ROOT always does. Factories such as parse, appendSegment and append on linked
 * paths grow parent chains, while fromPath, resolveString with several segments and computeParent
 * produce string-backed nodes. Comparison, prefix and resolve operations walk the chains when both
 * sides are linked and otherwise fall back to string work, which recordExpensiveCall can count.
 */
package norterex;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FsPath
{
	/**
	 * Read once at class load; measureExpensive enables counting of string fallbacks, and
	 * reportExpensive additionally prints a stack trace every 1000th counted call.
	 */
	private static final boolean measureExpensive = SystemProperties.getBoolean("core.fspath.measureExpensive", false);
	private static final boolean reportExpensive = SystemProperties.getBoolean("core.fspath.reportExpensive", false);

	/**
	 * The constructor forces flag 1 for depth 0, so every chain of segments appended to ROOT stays
	 * linked.
	 */
	public static final FsPath ROOT = new FsPath(null, "", "/", 0);

	/**
	 * Null for string-backed nodes made by fromFullPath; kept for linked nodes and for nodes built
	 * on a non-linked parent, which also store a full path.
	 */
	private final FsPath parent;
	private final String name;
	private final short depth; // root is zero, 1 for /a, 2 for /a/b, etc.
	@Nullable
	private final String path; // full path like /a/b; null when linked to an absolute parent
	private byte flags; // 1: absolute
	/**
	 * String-backed nodes fill this in the constructor; linked nodes fill it on the first hashCode
	 * call.
	 */
	private int hashCache = -1; // -1 while not yet calculated

	/**
	 * Static and global; it gates only the constructor's consistency checks, not the other
	 * Assertions calls in this class.
	 */
	private static boolean assertionsEnabled = true;

	public static void setAssertionsEnabled(boolean flag)
	{
		assertionsEnabled = flag;
	}

	/**
	 * Rejects null or empty input, empty segments, control characters, a space right after or
	 * before a slash, a trailing space, and "/./" or "/../" left after normalizing; for example
	 * "a/ b" fails because a space follows a slash.
	 */
	public static boolean isValid(String path)
	{
		if (StringUtils.isNullOrEmpty(path))
		{
			return false;
		}

		// Platform separators are converted first, so a backslash path is checked segment by
		// segment like a slash path.
		path = path.replace(File.separatorChar, '/');
		if (!hasNoEmptySegment(path))
		{
			return false;
		}

		final int length = path.length();
		// Starting at 0 means the first character is never treated as following a slash.
		char previousChar = 0;
		char c;
		for (int i = 0; i < length; i++)
		{
			c = path.charAt(i);

			// Detect control characters, folder names ending with a space, and folder names beginning with a space.
			if (c < ' ')
			{
				return false;
			}
			else if (c == '/')
			{
				if (previousChar == ' ')
				{
					return false;
				}
			}
			else if (c == ' ')
			{
				if (previousChar == '/')
				{
					return false;
				}
			}

			previousChar = c;
		}

		// Detect paths ending with a space.
		if (previousChar == ' ')
		{
			return false;
		}

		path = PathNormalizer.normalize(path);
		path = PathNormalizer.canonicalize(path);

		// A "./" or "../" segment is not allowed in any position.
		return !(path.contains("/./") || path.contains("/../"));
	}

	/**
	 * Prefixing a slash makes "a//b" and "/a//b" behave alike while a single leading slash is not
	 * an empty segment; "a/" becomes "/a/" and passes.
	 */
	public static boolean hasNoEmptySegment(@NotNull String path)
	{
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		return !path.contains("//");
	}

	/**
	 * Trims one leading and one trailing slash and maps "." to ROOT, then builds a string-backed
	 * node; "/a/b/" becomes "/a/b" with depth 2.
	 */
	@NotNull
	public static FsPath fromPath(@NotNull String path)
	{
		return fromFullPath("/" + normalizeRelative(path));
	}

	/**
	 * Adds a slash with no trimming, so the caller must pass text without a leading slash.
	 */
	@NotNull
	public static FsPath fromPathUnchecked(@NotNull String path)
	{
		return fromFullPath("/" + path);
	}

	/**
	 * Unlike fromPath, the result is a linked chain built from ROOT; "a/b/" becomes "/a/b" and
	 * yields ROOT, then a, then b.
	 */
	public static FsPath parse(String path)
	{
		Assertions.assertTrue(!path.contains("//"));
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}
		if ((path.length() >= 2) && (path.endsWith("/")))
		{
			// strip a trailing slash
			path = path.substring(0, path.length() - 1);
		}

		return appendPath(FsPath.ROOT, path);
	}

	// <0: a < b, 0: a == b, >0: a > b
	public static int compare(@NotNull FsPath a, @NotNull FsPath b, boolean natural)
	{
		if (!a.isAbsolute() || !b.isAbsolute())
		{
			recordExpensiveCall();
			String sa = a.getPathString() + "/";
			String sb = b.getPathString() + "/";
			sa = sa.replace('/', ' ');
			sb = sb.replace('/', ' ');
			return natural ? Comparators.naturalCompare(sa, sb) : sa.compareTo(sb);
		}

		// For linked paths the deeper side is walked up to equal depth and the ancestors are
		// compared top down; on a tie the descendant sorts after, so "/a/b" versus "/a" returns 1.
		boolean aExtraLevel = false;
		while (a.depth > b.depth)
		{
			a = a.parent;
			aExtraLevel = true;
		}

		boolean bExtraLevel = false;
		while (b.depth > a.depth)
		{
			b = b.parent;
			bExtraLevel = true;
		}

		int result = compareHierarchy(a, b, natural);
		if (result != 0)
		{
			return result;
		}
		if (aExtraLevel)
		{
			result = 1;
		}
		else if (bExtraLevel)
		{
			result = -1;
		}

		return result;
	}

	@NotNull
	public static Path resolveInto(@NotNull Path path, @NotNull FsPath child)
	{
		Path result = PathUtils.resolveChild(path, child.toRelativeString());
		return result;
	}

	@Nullable
	public static Path resolveOrNull(@NotNull Path path, @NotNull FsPath child)
	{
		return PathUtils.resolveChildOrNull(path, child.toRelativeString());
	}

	/**
	 * Resolves the child's text without a leading slash and rethrows InvalidPathException wrapped
	 * in BugException.
	 */
	@NotNull
	public static Path resolveChecked(@NotNull Path path, @NotNull FsPath child)
	{
		Path result;
		try
		{
			result = path.resolve(child.toRelativeString());
		}
		catch (InvalidPathException e)
		{
			throw new BugException(e);
		}
		return result;
	}

	/**
	 * Walks up from path, prepending each name to result, until the current path matches parent's
	 * text ignoring case; "/A/b/c" against "/a" yields "b/c", and reaching the root without a
	 * match yields null, which includes a parent of ROOT.
	 */
	@Nullable
	public static FsPath relativize(@NotNull FsPath path, final @NotNull FsPath parent)
	{
		FsPath result = FsPath.ROOT;
		while (!path.isRoot())
		{
			if (path.getPathString().equalsIgnoreCase(parent.getPathString()))
			{
				return result;
			}
			// Builds a one-segment string-backed node and appends the growing remainder, so the
			// result stays string-backed.
			result = FsPath.fromPath(path.name).append(result);
			path = path.requireParent();
		}
		return null;
	}

	/**
	 * Callers pass either parent or a full path; when the parent is not linked, the full text is
	 * built from it so the node works without walking.
	 */
	private FsPath(@Nullable FsPath parent, @NotNull String name, @Nullable String path, int depth)
	{
		if (assertionsEnabled)
		{
			Assertions.assertTrue(depth >= 0 && depth < Short.MAX_VALUE);
			Assertions.assertTrue((parent != null) ^ (path != null));
			Assertions.assertTrue(parent == null || parent.depth + 1 == depth);
			Assertions.assertTrue(name.indexOf('/') < 0);
			Assertions.assertTrue(parent == null || path == null || path.length() > 0);
			Assertions.assertTrue(parent == null || path == null || (parent.buildPath(true) + "/" + name).equals(path));
			Assertions.assertTrue(path == null || !path.contains("//"));
			Assertions.assertTrue(path == null || path.startsWith("/"));
			Assertions.assertTrue((depth == 0) == name.isEmpty());
			Assertions.assertTrue((depth == 0) == Objects.equals(path, "/"));
			Assertions.assertTrue(depth != 0 || parent == null);
		}

		boolean lightweightPath = parent != null && parent.hasFlag(1); // must be absolute to link to parent
		if (!lightweightPath && path == null)
		{
			path = buildPathString(Assertions.requireNotNull(parent), name, false);
		}

		this.parent = parent;
		this.name = name;
		this.path = path;
		// Flags start at 0, so this sets bit 1 only for linked nodes; the root is forced to 1
		// below.
		flags |= lightweightPath ? 1 : 0;
		this.depth = (short)depth;
		if (this.depth == 0)
		{
			flags = 1;
		}
		Assertions.assertTrue(isAbsolute() || path != null);

		// Hash is the XOR of segment hashes; the empty segment before the leading slash adds
		// "".hashCode(), which is 0, so "/a/b" gives "a".hashCode() ^ "b".hashCode(), the same XOR
		// hashCode builds for linked nodes as parent ^ name.
		if (path != null)
		{
			String[] segments = path.split("/");
			int hash = 0;
			for (String segment : segments)
			{
				hash ^= segment.hashCode();
			}
			if (hash == -1)
			{
				hash = 0; // -1 is reserved for the uncalculated case
			}
			hashCache = hash;
		}
	}

	@Override
	public String toString()
	{
		return computePathString();
	}

	@Override
	public int hashCode()
	{
		// A value of -1 remains only for linked nodes, whose parent is never null, so the
		// recursion below ends at ROOT, whose hash is 0.
		if (hashCache != -1)
		{
			return hashCache;
		}

		int hash = parent.hashCode() ^ name.hashCode();
		if (hash == -1)
		{
			hash = 0; // -1 is reserved for the uncalculated case
		}
		hashCache = hash;
		return hash;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (o == null || o.getClass() != getClass())
		{
			return false;
		}
		FsPath other = (FsPath)o;
		return samePath(this, other);
	}

	public boolean isRoot()
	{
		return depth == 0;
	}

	public boolean isAbsolute()
	{
		return hasFlag(1);
	}

	@NotNull
	public String getName()
	{
		String result = name;
		return result;
	}

	@NotNull
	public String getPathString()
	{
		String result = computePathString();
		return result;
	}

	@NotNull
	public String toRelativeString()
	{
		String result = buildString(true, false);
		return result;
	}

	/**
	 * Linked nodes return their stored parent, while every other node derives a new string-backed
	 * parent from its text on each call.
	 */
	@Nullable
	public FsPath getParent()
	{
		return isAbsolute() ? parent : computeParent();
	}

	@NotNull
	public FsPath requireParent()
	{
		FsPath result = Assertions.requireNotNull(getParent());
		return result;
	}

	public boolean isStrictlyUnder(@NotNull FsPath other)
	{
		return checkPrefix(other, false);
	}

	public boolean isUnderOrSame(@NotNull FsPath other)
	{
		return checkPrefix(other, true);
	}

	// Returns the ancestor at depth 1 (or this path itself if it has depth 1).
	@Nullable
	public FsPath getTopLevel()
	{
		return isAbsolute() ? findFirstLevel() : computeTopLevel();
	}

	/**
	 * Returns what remains of this path after removing subPath as a leading prefix, or null when
	 * it is not a prefix; "/a/b/c" with "/a" gives "b/c", and a root subPath returns this.
	 */
	@Nullable
	public FsPath tryResolve(@NotNull FsPath subPath)
	{
		if (subPath.depth == 0)
		{
			return this;
		}

		if (this.isAbsolute() && subPath.isAbsolute())
		{
			return compareAbsoluteDescendant(subPath);
		}

		if (isAbsolute() || subPath.isAbsolute())
		{
			recordExpensiveCall();
		}

		return relativeRemainder(subPath);
	}

	@NotNull
	public FsPath resolve(@NotNull FsPath subPath)
	{
		FsPath result = Assertions.requireNotNull(tryResolve(subPath));
		return result;
	}

	@NotNull
	public String[] getSegments()
	{
		if (depth == 0)
		{
			return new String[0];
		}

		String[] result;
		if (isAbsolute())
		{
			result = collectSegments();
			return result;
		}
		else
		{
			result = splitSegments();
			return result;
		}
	}

	@NotNull
	public String getRelativeName()
	{
		if (depth == 0)
		{
			return ".";
		}
		String result = computePathString().substring(1); // omit leading slash
		return result;
	}

	/**
	 * String-backed nodes copy only their text and drop the parent, while linked nodes copy the
	 * whole parent chain down to a fresh root, so the copy stays linked.
	 */
	@NotNull
	public FsPath copy()
	{
		String copiedPath = path != null ? new String(path) : null;
		FsPath copiedParent = parent != null && path == null ? parent.copy() : null;
		return new FsPath(copiedParent, new String(name), copiedPath, depth);
	}

	/**
	 * An empty result after trimming returns this, a single segment keeps linkage through
	 * appendSegment, and several segments build string-backed text; ROOT with "a/b/" gives "/a/b".
	 */
	@NotNull
	public FsPath resolveString(@NotNull String path)
	{
		path = normalizeRelative(path);
		if (path.isEmpty())
		{
			FsPath result = this;
			return result;
		}

		if (path.indexOf('/') < 0)
		{
			FsPath result = appendSegment(path);
			return result;
		}

		String basePath = buildPath(true);
		Assertions.assertTrue(!path.contains("//"), path); // must not have redundant slashes
		FsPath result = fromFullPath(basePath + "/" + path);
		return result;
	}

	@NotNull
	public FsPath append(@NotNull FsPath subPath)
	{
		if (subPath.depth == 0)
		{
			FsPath result = this;
			return result;
		}
		if (depth == 0)
		{
			FsPath result = subPath;
			return result;
		}
		// This shortcut applies only to linked one-segment subpaths; a string-backed one has a
		// null parent and falls through.
		if (subPath.parent != null && subPath.parent.isRoot())
		{
			FsPath result = new FsPath(this, subPath.name, null, depth + 1);
			return result;
		}

		if (isAbsolute() && subPath.isAbsolute())
		{
			// Collects subPath's chain up to its root, then rebuilds each segment onto this as
			// linked nodes, starting just below that root.
			List<FsPath> subPaths = new ArrayList<>();
			FsPath nextPath = subPath;
			while (nextPath != null)
			{
				subPaths.add(nextPath);
				nextPath = nextPath.getParent();
			}

			FsPath result = this;
			for (int i = subPaths.size() - 2; i >= 0; i--) // skip the last entry: it's the root of subPath
			{
				nextPath = subPaths.get(i);
				result = new FsPath(result, nextPath.name, null, result.depth + 1);
			}
			return result;
		}
		else
		{
			// The base omits the root slash and the subpath keeps its leading slash, so "/a" plus
			// "/b/c" gives "/a/b/c".
			String basePath = buildPath(true);
			String subPathString = subPath.buildPath(true);

			FsPath result = fromFullPath(basePath + subPathString);
			return result;
		}
	}

	@NotNull
	public FsPath sibling(@NotNull String path)
	{
		FsPath result = requireParent().resolveString(path);
		return result;
	}

	@NotNull
	public FsPath appendSegment(@NotNull String path)
	{
		Assertions.assertTrueStrict(path.indexOf('/') < 0, "slash");
		Assertions.assertTrueStrict(!path.equals("."), "dot");

		FsPath result = new FsPath(this, path, null, depth + 1);
		return result;
	}

	@NotNull
	public FsPath appendSegmentUnchecked(@NotNull String path)
	{
		Assertions.assertTrue(path.indexOf('/') < 0);
		return new FsPath(this, path, null, depth + 1);
	}

	/**
	 * A node built on a non-linked parent relinks after converting that parent; a string-backed
	 * node is split and rebuilt from ROOT.
	 */
	@NotNull
	public FsPath toAbsolute()
	{
		if (depth != 0 && !isAbsolute())
		{
			if (parent != null)
			{
				return new FsPath(parent.toAbsolute(), name, null, depth);
			}

			FsPath result = appendPath(ROOT, Assertions.requireNotNull(path));
			return result;
		}
		else
		{
			FsPath result = this;
			return result;
		}
	}

	private boolean checkPrefix(@NotNull FsPath path, boolean canBeEqual)
	{
		if (depth == 0)
		{
			// ROOT is a prefix of every path, and when equality is not allowed, only ROOT itself
			// is excluded.
			return canBeEqual || (path.depth > 0);
		}
		if (isAbsolute() && path.isAbsolute())
		{
			return isAncestorChain(path, canBeEqual);
		}
		else
		{
			if (isAbsolute() || path.isAbsolute())
			{
				recordExpensiveCall();
			}
			return isPrefixByString(path, canBeEqual);
		}
	}

	private FsPath computeParent()
	{
		String myPath = computePathString();
		int index = myPath.lastIndexOf('/');
		if (index == 0)
		{
			return ROOT;
		}
		return fromFullPath(myPath.substring(0, index));
	}

	// Checks whether this path is an ancestor of the other one (or equal to it, if allowed).
	private boolean isAncestorChain(@NotNull FsPath path, boolean canBeEqual)
	{
		// Climbs the other path to this depth, then requires the ancestor found there to equal
		// this, with strictness decided by the original depths.
		FsPath cur = path;
		while (cur.parent != null && cur.depth > this.depth)
		{
			cur = cur.parent;
		}
		if (cur.depth < this.depth)
		{
			return false;
		}
		if (cur.depth == this.depth && cur.equals(this))
		{
			return canBeEqual || (path.depth > this.depth);
		}
		return false;
	}

	private boolean isPrefixByString(@NotNull FsPath path, boolean canBeEqual)
	{
		String myPath = computePathString();
		String otherPath = path.computePathString();

		// A strict check needs at least one extra character, and the boundary test keeps "/ab"
		// from counting as under "/a".
		if (otherPath.length() < myPath.length() + (canBeEqual ? 0 : 1))
		{
			return false;
		}
		if (!otherPath.startsWith(myPath))
		{
			return false;
		}
		return myPath.endsWith("/") || (canBeEqual && (otherPath.length() == myPath.length())) || (otherPath.charAt(myPath.length()) == '/');
	}

	@Nullable
	private FsPath findFirstLevel()
	{
		FsPath cur = this;
		while (cur.depth != 0)
		{
			if (cur.depth == 1)
			{
				return cur;
			}
			cur = cur.parent;
		}
		return null;
	}

	@Nullable
	private FsPath computeTopLevel()
	{
		int index = Assertions.requireNotNull(path).indexOf('/', 1);
		int len = index > 0 ? index : path.length();
		return fromFullPath(path.substring(0, len));
	}

	@Nullable
	private FsPath compareAbsoluteDescendant(@NotNull FsPath subPath)
	{
		// Collects this path's nodes deeper than subPath and checks that the ancestor at subPath's
		// depth equals it; "/a/b/c" with "/a" collects [c, b] and rebuilds "/b/c" from ROOT.
		FsPath cur = this;
		List<FsPath> nestedPaths = new ArrayList<>();
		while (cur.parent != null && cur.depth > subPath.depth)
		{
			nestedPaths.add(cur);
			cur = cur.parent;
		}
		if (cur.depth < subPath.depth)
		{
			return null;
		}
		if (cur.depth == subPath.depth)
		{
			if (!cur.equals(subPath))
			{
				return null;
			}

			FsPath result = ROOT;
			for (int i = nestedPaths.size() - 1; i >= 0; i--)
			{
				cur = nestedPaths.get(i);
				result = new FsPath(result, cur.name, null, result.depth + 1);
			}
			return result;
		}
		return null;
	}

	@Nullable
	private FsPath relativeRemainder(@NotNull FsPath subPath)
	{
		String myPath = computePathString();
		String otherPath = subPath.buildPath(true);

		if (!myPath.startsWith(otherPath))
		{
			return null;
		}
		if (myPath.length() == otherPath.length())
		{
			return ROOT;
		}

		// Rejects a shared text prefix that stops inside a name: "/a/bc" against "/a/b" finds 'c'
		// here and returns null.
		if (myPath.charAt(otherPath.length()) != '/') // subPath is not an ancestor
		{
			return null;
		}

		return fromFullPath(myPath.substring(otherPath.length()));
	}

	private String[] collectSegments()
	{
		// Fills the array from the end while walking up, so index 0 holds the top-level name.
		String[] result = new String[depth];
		int indexTo = depth - 1;
		FsPath cur = this;
		while (cur.parent != null && indexTo >= 0)
		{
			result[indexTo] = cur.name;
			indexTo--;
			cur = cur.parent;
		}
		Assertions.assertTrue(indexTo < 0);
		return result;
	}

	private String[] splitSegments()
	{
		String[] segments = Assertions.requireNotNull(path).split("/");
		// Skips the empty element that splitting produces before the leading slash.
		return Arrays.copyOfRange(segments, 1, segments.length);
	}

	private String computePathString()
	{
		return buildPath(false);
	}

	// With omitRootSlash, the root yields an empty string instead of "/".
	private String buildPath(boolean omitRootSlash)
	{
		return buildString(false, omitRootSlash);
	}

	/**
	 * Three cases: ROOT gives "" or "/", a stored path is used directly without its slash for
	 * relative output, and a linked node is assembled from its ancestors.
	 */
	private String buildString(boolean forRelative, boolean omitRootSlash)
	{
		if (depth == 0)
		{
			return forRelative || omitRootSlash ? "" : "/";
		}
		else if (path != null)
		{
			return forRelative ? path.substring(1) : path;
		}
		else
		{
			return buildPathString(parent, name, forRelative);
		}
	}

	private boolean hasFlag(int flag)
	{
		return (flags & flag) == flag;
	}

	/**
	 * Removes only one leading and one trailing slash; "/" becomes "", "/a/b/" becomes "a/b", and
	 * a lone "." becomes "".
	 */
	private static String normalizeRelative(@NotNull String s)
	{
		int startIndex = 0;
		if (s.startsWith("/"))
		{
			startIndex++;
		}
		int endIndex = s.length();
		if (s.endsWith("/") && endIndex > 1)
		{
			endIndex--;
		}
		if (startIndex > 0 || endIndex < s.length())
		{
			s = s.substring(startIndex, endIndex);
		}

		if (s.equals("."))
		{
			return "";
		}

		return s;
	}

	private static FsPath appendPath(FsPath path, String subPath)
	{
		// Starts at 1 because subPath must begin with a slash, which makes element 0 empty.
		int index = 1;
		String[] subPathSegments = Assertions.requireNotNull(subPath).split("/");
		String subSegment;
		while (index < subPathSegments.length)
		{
			subSegment = subPathSegments[index];
			path = new FsPath(path, subSegment, null, path.depth + 1);
			index++;
		}
		return path;
	}

	/**
	 * Compares stored texts directly when both sides have one; otherwise names must match at each
	 * step before moving both sides up, and reaching null on only one side means the paths differ.
	 */
	private static boolean samePath(FsPath path, FsPath other)
	{
		do
		{
			if (path == null || other == null)
			{
				return path == null && other == null;
			}
			if (path == other)
			{
				return true;
			}

			// Speedy case.
			if (path.path != null && other.path != null)
			{
				return Objects.equals(path.path, other.path);
			}

			// Moderately speedy case.
			if (!path.name.equals(other.name))
			{
				return false;
			}

			path = path.getParent();
			other = other.getParent();
		} while (true);
	}

	// Pass a relative or absolute start path.
	private static String buildPathString(FsPath startPath, String suffix, boolean forRelative)
	{
		if (startPath.path == null)
		{
			return buildPathString(startPath.parent, startPath.name, forRelative) + "/" + suffix;
		}
		else if (startPath.depth == 0)
		{
			return forRelative ? suffix : "/" + suffix;
		}
		else
		{
			String myPath = startPath.path;
			if (forRelative)
			{
				myPath = myPath.substring(1);
			}
			return myPath + "/" + suffix;
		}
	}

	/**
	 * Depth is the split count minus the empty leading element; "/a/b" splits into ["", "a", "b"],
	 * giving depth 2 and name "b".
	 */
	private static FsPath fromFullPath(String myPath)
	{
		int index = myPath.lastIndexOf('/');
		if (myPath.isEmpty() || myPath.equals("/"))
		{
			return ROOT;
		}
		else
		{
			String[] segments = myPath.split("/");
			Assertions.assertTrue(segments.length < Short.MAX_VALUE);
			short depth = (short)(segments.length - 1);
			return new FsPath(null, myPath.substring(index + 1), myPath, depth);
		}
	}

	/**
	 * Recurses to the top first so that ancestors decide before names; both inputs must have equal
	 * depth, so their roots are reached together.
	 */
	private static int compareHierarchy(FsPath a, FsPath b, boolean natural)
	{
		if (a == b)
		{
			return 0;
		}
		Assertions.assertTrue(a.isAbsolute());
		Assertions.assertTrue(b.isAbsolute());
		if (a.parent == null)
		{
			Assertions.assertTrue(b.parent == null);
			return 0;
		}
		int result = compareHierarchy(a.parent, b.parent, natural);
		if (result != 0)
		{
			return result;
		}
		return natural ? Comparators.naturalCompare(a.name, b.name) : a.name.compareTo(b.name);
	}

	/**
	 * Only counts when measurement is on, and only prints when reporting is also on.
	 */
	@SuppressWarnings("ConstantConditions")
	private static void recordExpensiveCall()
	{
		if (!measureExpensive)
		{
			return;
		}
		expensiveCallCount++;
		if (!reportExpensive)
		{
			return;
		}
		if ((expensiveCallCount % 1000) == 0)
		{
			Exception ex = new Exception();
			ex.printStackTrace();
		}
	}

	private static volatile int expensiveCallCount;
}
