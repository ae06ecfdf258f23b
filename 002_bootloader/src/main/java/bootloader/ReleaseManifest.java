/*
 * Parses a release manifest read as UTF-8 text into an immutable record holding build numbers,
 * version and major names, a major date, two executable names, copy and skip pattern lists, and a
 * map of entries keyed by EntryKey. read hands the stream to parseStream, which drops blank lines
 * and takes off the final digest line, checking it only when a signer is supplied. parseStream
 * then picks the keyed "HEADER … CONTENT" format or the older positional format. Both header
 * parsers end in parseEntries, which turns each tab-separated line into a ManifestEntry with a URL
 * under the source root. Number and date errors are rethrown as IOException.
 */
package bootloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReleaseManifest {
	/**
	 * Both header formats read the major date with this one pattern, which is four-digit year,
	 * month and day joined by dashes.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressWarnings("ConstantConditions")
	private static final boolean checkSignature = SystemProps.getBoolean("autoupdate.checkSignature", BootFlags.defaultValue());

	private final int          build;
	private final int          minRequiredBuild;
	private final String       versionName;
	private final String       majorName;
	private final Date         majorDate;
	private final String       executable32bit;
	private final String       executable64bit;
	private final List<Pattern> copyPatterns;
	private final List<Pattern> skipPatterns;
	private final Map<EntryKey, ManifestEntry> entries;

	/**
	 * No signer is passed, so the digest line is removed but never verified. Tolerant mode also
	 * means missing copyPatterns or skipPatterns keys give empty lists instead of an error.
	 */
	public static ReleaseManifest read(@NotNull InputStream in) throws IOException {
		return parseStream(in, null, true);
	}

	private ReleaseManifest(
			int build,
			int minRequiredBuild,
			@NotNull String versionName,
			@NotNull String majorName,
			@NotNull Date majorDate,
			@NotNull String executable32bit,
			@NotNull String executable64bit,
			@NotNull List<Pattern> copyPatterns,
			@NotNull List<Pattern> skipPatterns,
			@NotNull Map<EntryKey, ManifestEntry> entries)
	{
		this.build = build;
		this.minRequiredBuild = minRequiredBuild;
		this.versionName = versionName;
		this.majorName = majorName;
		this.majorDate = majorDate;
		this.executable32bit = executable32bit;
		this.executable64bit = executable64bit;
		this.copyPatterns = copyPatterns;
		this.skipPatterns = skipPatterns;
		this.entries = entries;
	}

	public @Nullable ManifestEntry getEntry(@NotNull EntryKey key) {
		return entries.get(key);
	}

	private static ReleaseManifest parseStream(
			@NotNull InputStream in,
			@Nullable Signer signer,
			boolean tolerant) throws IOException
	{
		List<String> contentLines = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// Blank lines are dropped wherever they appear, so every later position or index
			// counts only non-empty lines.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (!line.isEmpty()) {
					contentLines.add(line);
				}
			}
		}

		// At least one content line plus the trailing digest line are required.
		if (contentLines.size() < 2) {
			throw new IOException("Invalid header.");
		}

		// the last line holds the digest of all preceding lines
		String digestLine = contentLines.removeLast();
		// With a signer, the digest computed over the remaining lines, in order, must equal the
		// signed digest decoded with that signer.
		if (signer != null) {
			Digest signedDigest = Digest.parse(digestLine);
			if (!BootFiles.computeDigest(contentLines).equals(Digest.decode(signedDigest, signer))) {
				throw new IOException("Digests don't match.");
			}
		}

		// After the size check above at least one line is left, so the choice rests only on
		// whether the first line is exactly "HEADER".
		if (contentLines.size() > 0 && contentLines.getFirst().equals("HEADER")) {
			return parseHeader(contentLines, tolerant);
		} else {
			return parseLegacyHeader(contentLines);
		}
	}

	/**
	 * The legacy format is positional: build, minRequiredBuild, versionName, majorName, majorDate,
	 * sourceRootUrl, the 32-bit and 64-bit executables, and then entry lines. Each removeFirst
	 * changes the caller's list, so only entry lines remain when parseEntries runs.
	 */
	private static ReleaseManifest parseLegacyHeader(List<String> lines) throws IOException {
		if (lines.size() < 7) {
			throw new IOException("Invalid header.");
		}

		try {
			int build = Integer.parseInt(lines.removeFirst());
			int minRequiredBuild = Integer.parseInt(lines.removeFirst());
			String versionName = lines.removeFirst();
			String majorName = lines.removeFirst();
			Date majorDate;
			try {
				majorDate = dateFormat.parse(lines.removeFirst());
			} catch (ParseException e) {
				throw new IOException(e);
			}
			String sourceRootUrl = lines.removeFirst();
			// The trailing slash lets entry names be appended directly. For example, a root of
			// "base" becomes "base/".
			if (!sourceRootUrl.endsWith("/")) {
				sourceRootUrl += "/";
			}
			String executable32bit = lines.removeFirst();
			String executable64bit = lines.removeFirst();
			Map<EntryKey, ManifestEntry> entries = parseEntries(lines, sourceRootUrl);
			// This format carries no pattern keys, so both pattern lists are empty.
			return new ReleaseManifest(build, minRequiredBuild, versionName, majorName, majorDate, executable32bit, executable64bit,
					Collections.<Pattern>emptyList(),
					Collections.<Pattern>emptyList(),
					entries
			);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Header lines are key=value pairs up to the "CONTENT" line. Each line is split at its first
	 * '=', so "a=b=c" gives key "a" and value "b=c". When a key repeats, the later value wins.
	 */
	private static ReleaseManifest parseHeader(List<String> lines, boolean tolerant) throws IOException {
		Checks.check(lines.getFirst().equals("HEADER"));
		int firstEntryLine = -1;
		Map<String, String> props = new HashMap<>();
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);

			if ("CONTENT".equals(line)) {
				firstEntryLine = i + 1;
				break;
			}

			int sIndex = line.indexOf("=");
			if (sIndex == -1) {
				throw new IOException("Invalid header line '" + line + "'.");
			}
			String key = line.substring(0, sIndex);
			String value = line.substring(sIndex + 1);
			props.put(key, value);
		}

		try {
			int build = getIntValue("build", props);
			int minRequiredBuild = getIntValue("minRequiredBuild", props);
			String versionName = getStringValue("versionName", props);
			String majorName = getStringValue("majorName", props);
			Date majorDate = getDateValue("majorDate", props);
			String sourceRootUrl = getStringValue("sourceRootUrl", props);
			if (!sourceRootUrl.endsWith("/")) {
				sourceRootUrl += "/";
			}
			String executable32bit = getStringValue("executable32bit", props);
			String executable64bit = getStringValue("executable64bit", props);
			// In tolerant mode an absent key gives null, which parsePatterns turns into an empty
			// list. In strict mode getValue throws an IOException instead.
			List<Pattern> copyPatterns = parsePatterns(getValue("copyPatterns", props, !tolerant));
			List<Pattern> skipPatterns = parsePatterns(getValue("skipPatterns", props, !tolerant));
			Map<EntryKey, ManifestEntry> entries = parseEntries(lines.subList(firstEntryLine, lines.size()), sourceRootUrl);
			return new ReleaseManifest(build, minRequiredBuild, versionName, majorName, majorDate, executable32bit, executable64bit, copyPatterns, skipPatterns, entries);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Splits a comma-separated value and wraps each piece in a Pattern. A null value gives an
	 * empty, mutable list.
	 */
	private static List<Pattern> parsePatterns(@Nullable String value) {
		List<Pattern> patterns = new ArrayList<>();
		if (value == null) {
			return patterns;
		}

		for (String regex : Strings.tokenize(value, ",")) {
			patterns.add(new Pattern(regex));
		}
		return patterns;
	}

	/**
	 * A missing key fails inside getStringValue. Text that is not a number fails here with an
	 * IOException that names the key.
	 */
	private static int getIntValue(String key, Map<String, String> props) throws IOException {
		try {
			return Integer.parseInt(getStringValue(key, props));
		} catch (NumberFormatException e) {
			throw new IOException("Could not parse value for '" + key + "'.");
		}
	}

	private static Date getDateValue(String key, Map<String, String> props) throws IOException {
		try {
			return dateFormat.parse(getStringValue(key, props));
		} catch (ParseException e) {
			throw new IOException("Could not parse value for '" + key + "'.");
		}
	}

	private static @NotNull String getStringValue(String key, Map<String, String> props) throws IOException {
		// mustExist is true, so getValue throws before a null could reach Checks.notNull.
		String value = Checks.notNull(getValue(key, props, true));
		return value;
	}

	/**
	 * Returns null only when the key is absent and mustExist is false.
	 */
	private static @Nullable String getValue(String key, Map<String, String> props, boolean mustExist) throws IOException {
		String value = props.get(key);
		if (value == null) {
			if (mustExist) {
				throw new IOException("Could not find key '" + key + "'");
			}
		}
		return value;
	}

	/**
	 * Each line holds name, type code, path and entry key separated by tabs, with an optional
	 * fifth column for the size. Lines with fewer than four fields, or with an unknown type code,
	 * are rejected.
	 */
	private static Map<EntryKey, ManifestEntry> parseEntries(
			List<String> lines,
			String sourceRootUrl
	) throws IOException {
		final Map<EntryKey, ManifestEntry> entries = new HashMap<>();
		for (String line : lines) {
			List<String> parts = Strings.split(line, "\t", false);
			if (parts.size() < 4) {
				throw new IOException("Invalid line '" + line + "'.");
			}

			String name = parts.getFirst();
			String type = parts.get(1);

			EntryType entryType;
			if ("f".equals(type)) {
				entryType = EntryType.FILE;
			} else if ("x".equals(type)) {
				entryType = EntryType.EXECUTABLE;
			} else if ("z".equals(type)) {
				entryType = EntryType.ARCHIVE;
			} else if ("n".equals(type)) {
				entryType = EntryType.ARCHIVE_FILE;
			} else if ("l".equals(type)) {
				entryType = EntryType.ARCHIVE_LINK;
			} else if ("y".equals(type)) {
				entryType = EntryType.ARCHIVE_EXECUTABLE;
			} else {
				throw new IOException("Invalid line '" + line + "'.");
			}

			String path = parts.get(2);

			// An empty path means the entry has no physical file and no URL. Otherwise path "ab"
			// and name "app.jar" give the physical name "ab.app.jar", and the URL is the source
			// root followed by that name.
			String physicalName;
			URL url;
			if (Strings.isEmpty(path)) {
				physicalName = null;
				url = null;
			} else {
				physicalName = path + "." + name;
				url = URI.create(sourceRootUrl + physicalName).toURL();
			}
			EntryKey entryKey = EntryKey.parse(parts.get(3));
			// A size of -1 means the fifth column was absent.
			long size = -1;
			if (parts.size() > 4) {
				try {
					size = Long.parseLong(parts.get(4));
				} catch (NumberFormatException e) {
					throw new IOException("Invalid line '" + line + "' - wrong file size.", e);
				}
			}
			// A later line with the same key replaces the earlier entry.
			entries.put(entryKey, new ManifestEntry(entryKey, physicalName, name, url, entryType, size));
		}
		return entries;
	}
}
