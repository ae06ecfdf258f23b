/*
 * Parses an update manifest from a UTF-8 stream into build metadata, copy and skip glob patterns,
 * and a map of file entries keyed by installation path. Empty lines are dropped, and the last
 * remaining line is a signature that readVerified can check before anything else is parsed. The
 * rest is either a legacy header of fixed-position lines or a keyed header of name=value lines
 * between HEADER and CONTENT. In both forms the header is followed by tab-separated file lines,
 * which parseFiles turns into UpdateFile objects.
 */
package norterex;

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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateManifest {
    /**
     * Shared by both header forms, for dates written as year-month-day.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read once at class load from the autoupdate.checkSignature setting, with
     * DebugFlags.isRelease() as the fallback; when false, readVerified skips the signature check.
     */
    private static final boolean CHECK_SIGNATURE = SystemProperties.getBoolean("autoupdate.checkSignature", DebugFlags.isRelease());
    private final int buildNumber;
    private final int minRequiredBuild;
    private final String versionName;
    private final String majorName;
    private final Date majorDate;
    private final String executable32bit;
    private final String executable64bit;
    /**
     * GlobPattern objects from the comma-separated copyPatterns value; empty for legacy manifests
     * and when the key is absent.
     */
    private final List copyPatterns;
    private final List skipPatterns;
    /**
     * Keyed by FsPath; a later file line with the same path replaces an earlier one.
     */
    private final Map files;

    /**
     * Checks the signature against verifyKey when CHECK_SIGNATURE is on, and requires the
     * copyPatterns and skipPatterns keys in a keyed header.
     */
    public static UpdateManifest readVerified(@NotNull InputStream in, @NotNull ModPowPair verifyKey) throws IOException {
        return parse(in, CHECK_SIGNATURE ? verifyKey : null, false);
    }

    /**
     * Never checks the signature and treats the pattern keys as optional, so missing ones give
     * empty lists.
     */
    public static UpdateManifest read(@NotNull InputStream in) throws IOException {
        return parse(in, null, true);
    }

    private UpdateManifest(int buildNumber, int minRequiredBuild, @NotNull String versionName, @NotNull String majorName, @NotNull Date majorDate, @NotNull String executable32bit, @NotNull String executable64bit, @NotNull List copyPatterns, @NotNull List skipPatterns, @NotNull Map files) {
        this.buildNumber = buildNumber;
        this.minRequiredBuild = minRequiredBuild;
        this.versionName = versionName;
        this.majorName = majorName;
        this.majorDate = majorDate;
        this.executable32bit = executable32bit;
        this.executable64bit = executable64bit;
        this.copyPatterns = copyPatterns;
        this.skipPatterns = skipPatterns;
        this.files = files;
    }

    public int getBuildNumber() {
        return this.buildNumber;
    }

    public int getMinRequiredBuild() {
        return this.minRequiredBuild;
    }

    @NotNull
    public String getVersionName() {
        return this.versionName;
    }

    @NotNull
    public String getMajorName() {
        return this.majorName;
    }

    @NotNull
    public Date getMajorDate() {
        return this.majorDate;
    }

    @NotNull
    public String getExecutable32bit() {
        return this.executable32bit;
    }

    @NotNull
    public String getExecutable64bit() {
        return this.executable64bit;
    }

    @NotNull
    public List getCopyPatterns() {
        return Collections.unmodifiableList(this.copyPatterns);
    }

    @NotNull
    public List getSkipPatterns() {
        return this.skipPatterns;
    }

    /**
     * Looks up the entry whose installation path equals the given FsPath; null if no file line
     * named that path.
     */
    @Nullable
    public UpdateFile getFile(@NotNull FsPath digest) {
        return (UpdateFile) this.files.get(digest);
    }

    /**
     * Builds a new list on each call, ordered by FsPathComparator.byName on each entry's path.
     */
    @NotNull
    public List<UpdateFile> getFilesSorted() {
        return CollectionUtils.sortedCopy(this.files.values(), (Comparator) (o1, o2) -> FsPathComparator.byName.compare(((UpdateFile) o1).getPath(), ((UpdateFile) o2).getPath()));
    }

    private static UpdateManifest parse(@NotNull InputStream in, @Nullable ModPowPair verifyKey, boolean legacyDefaults) throws IOException {
        List arrayList = new ArrayList();
        // Empty lines are dropped before the signature check, so they are not part of the hashed
        // content; lines that hold only spaces are kept.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                if (!readLine.isEmpty()) {
                    arrayList.add(readLine);
                }
            }
        }
        // At least one content line and the signature line are needed.
        if (arrayList.size() < 2) {
            throw new IOException("Invalid header.");
        }
        // The last line carries the signature of all preceding lines.
        String str = (String) arrayList.removeLast();
        // The signature is read as an EncodedNumber and passed through modPow with the key. The
        // result must equal BootloaderHelper.computeHash over the remaining lines, in order. The
        // signature line is removed even when no check runs.
        if (verifyKey != null) {
            EncodedNumber parseDigits61 = EncodedNumber.parseDigits61(str);
            if (!BootloaderHelper.computeHash(arrayList).equals(EncodedNumber.modPow(parseDigits61, verifyKey))) {
                throw new IOException("Digests don't match.");
            }
        }
        // Without a first line of exactly "HEADER", the positional legacy layout is assumed.
        if (arrayList.size() <= 0 || !((String) arrayList.getFirst()).equals("HEADER")) {
            return parseLegacyHeader(arrayList);
        }
        return parseKeyedHeader(arrayList, legacyDefaults);
    }

    /**
     * Legacy layout, one value per line: build, minimum required build, version name, major name,
     * major date, source root URL, 32-bit executable, 64-bit executable; every later line is a
     * file line, and no patterns are read.
     */
    private static UpdateManifest parseLegacyHeader(List list) throws IOException {
        if (list.size() < 7) {
            throw new IOException("Invalid header.");
        }
        try {
            int parseInt = Integer.parseInt((String) list.removeFirst());
            int parseInt2 = Integer.parseInt((String) list.removeFirst());
            String str = (String) list.removeFirst();
            String str2 = (String) list.removeFirst();
            Date parse = DATE_FORMAT.parse((String) list.removeFirst());
            String str3 = (String) list.removeFirst();
            // The trailing slash lets repository names be appended directly, so "root/files"
            // becomes "root/files/" before file URLs are built.
            if (!str3.endsWith("/")) {
                str3 = str3 + "/";
            }
            String str4 = (String) list.removeFirst();
            String str5 = (String) list.removeFirst();
            Map parseFiles = parseFiles(list, str3);
            return new UpdateManifest(parseInt, parseInt2, str, str2, parse, str4, str5, Collections.emptyList(), Collections.emptyList(), parseFiles);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        } catch (ParseException e2) {
            throw new IOException(e2);
        }
    }

    private static UpdateManifest parseKeyedHeader(List list, boolean z) throws IOException {
        Assertions.assertTrue(((String) list.getFirst()).equals("HEADER"));
        int i = -1;
        Map hashMap = new HashMap();
        // Starts at 1 to skip the HEADER line; the scan stops at the first CONTENT line, and i
        // becomes the index of the first file line after it.
        int i2 = 1;
        while (i2 < list.size()) {
            String str = (String) list.get(i2);
            if ("CONTENT".equals(str)) {
                i = i2 + 1;
                break;
            }
            // Splits at the first '=', so a value may contain '=': "versionName=2.0=rc" gives key
            // "versionName" and value "2.0=rc". A repeated key keeps its last value.
            int indexOf = str.indexOf("=");
            if (indexOf == -1) {
                throw new IOException("Invalid header line '" + str + "'.");
            }
            hashMap.put(str.substring(0, indexOf), str.substring(indexOf + 1));
            i2++;
        }
        try {
            int i3 = getInt("build", hashMap);
            int i4 = getInt("minRequiredBuild", hashMap);
            String string = getRequiredValue("versionName", hashMap);
            String string2 = getRequiredValue("majorName", hashMap);
            Date date = getDate("majorDate", hashMap);
            String string3 = getRequiredValue("sourceRootUrl", hashMap);
            // Same trailing-slash step as in the legacy header.
            if (!string3.endsWith("/")) {
                string3 = string3 + "/";
            }
            String string4 = getRequiredValue("executable32bit", hashMap);
            String string5 = getRequiredValue("executable64bit", hashMap);
            // z is the legacyDefaults flag. When it is true, the pattern keys are optional and a
            // missing key gives an empty list; when it is false, a missing key throws.
            List parsePatterns = parsePatterns(getValue("copyPatterns", hashMap, !z));
            List parsePatterns2 = parsePatterns(getValue("skipPatterns", hashMap, !z));
            // Only the lines after CONTENT are parsed as file lines.
            UpdateManifest updateManifest = new UpdateManifest(i3, i4, string, string2, date, string4, string5, parsePatterns, parsePatterns2, parseFiles(list.subList(i, list.size()), string3));
            return updateManifest;
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Null input, from an absent optional key, yields an empty mutable list.
     */
    private static List parsePatterns(@Nullable String str) {
        List arrayList = new ArrayList();
        if (str == null) {
            return arrayList;
        }
        for (String token : StringUtils.tokenize(str, ",")) {
            arrayList.add(new GlobPattern(token));
        }
        return arrayList;
    }

    /**
     * A bad number is reported with its key, so "build=12a" fails with "Could not parse value for
     * 'build'.".
     */
    private static int getInt(String str, Map map) throws IOException {
        try {
            return Integer.parseInt(getRequiredValue(str, map));
        } catch (NumberFormatException e) {
            throw new IOException("Could not parse value for '" + str + "'.");
        }
    }

    private static Date getDate(String str, Map map) throws IOException {
        try {
            return DATE_FORMAT.parse(getRequiredValue(str, map));
        } catch (ParseException e) {
            throw new IOException("Could not parse value for '" + str + "'.");
        }
    }

    @NotNull
    private static String getRequiredValue(String str, Map map) throws IOException {
        // getValue throws on a missing key before requireNotNull is reached, so an absent key
        // surfaces as an IOException.
        return Assertions.requireNotNull(getValue(str, map, true));
    }

    @Nullable
    private static String getValue(String str, Map map, boolean z) throws IOException {
        String str2 = (String) map.get(str);
        if (str2 == null && z) {
            throw new IOException("Could not find key '" + str + "'");
        }
        return str2;
    }

    /**
     * Fields are tab-separated: checksum, type letter, repository directory, installation path and
     * an optional size. A line with fewer than four fields is rejected. str is the source root,
     * already ending in a slash.
     */
    private static Map parseFiles(List list, String str) throws IOException {
        Map hashMap = new HashMap();
        for (String str2 : (List<String>) list) {
            List split = StringUtils.split(str2, "\t", false);
            if (split.size() < 4) {
                throw new IOException("Invalid line '" + str2 + "'.");
            }
            String str3 = (String) split.getFirst();
            String str4 = (String) split.get(1);
            FileType fileType;
            // The letters f, x, z, n, l and y map to the six FileType values; any other letter
            // rejects the line.
            if ("f".equals(str4)) {
                fileType = FileType.FILE;
            } else if ("x".equals(str4)) {
                fileType = FileType.EXECUTABLE;
            } else if ("z".equals(str4)) {
                fileType = FileType.ARCHIVE;
            } else if ("n".equals(str4)) {
                fileType = FileType.ARCHIVE_FILE;
            } else if ("l".equals(str4)) {
                fileType = FileType.ARCHIVE_LINK;
            } else if ("y".equals(str4)) {
                fileType = FileType.ARCHIVE_EXECUTABLE;
            } else {
                throw new IOException("Invalid line '" + str2 + "'.");
            }
            String str5 = (String) split.get(2);
            String str6;
            URL url;
            // A blank directory leaves both repository name and URL null. Otherwise the name is
            // directory, dot, checksum: directory "ab" with checksum "c3f9" gives "ab.c3f9",
            // located at the source root plus that name.
            if (StringUtils.isBlank(str5)) {
                str6 = null;
                url = null;
            } else {
                str6 = str5 + "." + str3;
                url = URI.create(str + str6).toURL();
            }
            FsPath fromPath = FsPath.fromPath((String) split.get(3));
            // -1 marks an absent size. A non-numeric fifth field rejects the line, and fields past
            // the fifth are ignored.
            long j = -1;
            if (split.size() > 4) {
                try {
                    j = Long.parseLong((String) split.get(4));
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid line '" + str2 + "' - wrong file size.", e);
                }
            }
            hashMap.put(fromPath, new UpdateFile(fromPath, str6, str3, url, fileType, j));
        }
        return hashMap;
    }
}
