/*
 * Builds a set of hashed machine identifiers for the current platform. On Windows it uses the
 * value from NativeEnvironment.getWindowsVolumeName and the registry MachineGuid, on macOS the
 * IOPlatformUUID reported by ioreg, and elsewhere the first qualifying Linux machine-id file.
 * detect drops null values and values shorter than 12 bytes, then hashes the rest with fingerprint
 * into short digit strings, each tagged with a source code. The entries are sorted by source and
 * stored in an immutable list. When no id survives, a fallback error records the reason and
 * distinguishes WSL from other cases.
 */
package norterex;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MachineId {
    /**
     * Sorted by source and unmodifiable; when detect leaves it empty, fallback is non-null.
     */
    private final List<MachineIdEntry> machineIds;
    @Nullable
    private final MachineIdError fallback;

    public static MachineId detect() {
        List<MachineIdEntry> ids = new ArrayList<>();
        MachineIdError err = null;

        if (Platform2.isWindows()) {
            addRegistryId("wvi", NativeEnvironment.getWindowsVolumeName(), ids, 12);

            // machine guid
            String machineGuid = readRegistryValue("SOFTWARE\\Microsoft\\Cryptography", "MachineGuid");
            addRegistryId("wmg", machineGuid, ids, 12);
        } else if (Platform2.isMacOs()) {
            // platform UUID as reported by 'ioreg'
            String uuid = readIoregUuid();
            addRegistryId("mui", uuid, ids, 12);
        } else {
            // machine identifier
            addId("umi", readLinuxMachineId(12), ids, 12);

            // Under WSL no machine-id file may qualify; if the WSL driver directory exists, the
            // more specific error is chosen.
            if (ids.isEmpty() && Files.isDirectory(Paths.get("/usr/lib/wsl/drivers")))
                err = MachineIdError.noMachineIdWSLg;
        }

        // Keeps the WSL error if one is already set; fallback stays null whenever at least one id
        // was found.
        if (ids.isEmpty() && err == null)
            err = MachineIdError.noMachineId;

        // Sorting by source makes the order independent of detection order: Windows adds wvi
        // before wmg, but the result lists wmg first.
        return new MachineId(CollectionUtils.sortedCopy((Collection<MachineIdEntry>) ids, Comparator.comparing((MachineIdEntry e) -> e.source)), err);
    }

    // truncated SHA-512 of the id, encoded as digits
    public static String fingerprint(byte[] machineId, int byteLimit) {
        MessageDigest sha = newSha512Digest();
        sha.update(machineId);
        byte[] hash = sha.digest();
        // The 64-byte digest is cut to its first byteLimit bytes and read as a non-negative
        // big-endian integer. With byteLimit 12 that is a 96-bit value; limits above 64 are capped
        // at the full digest.
        return EncodedNumber.of(new BigInteger(1, hash, 0, Math.min(hash.length, byteLimit))).toDigits61();
    }

    private MachineId(@NotNull List<MachineIdEntry> ids, @Nullable MachineIdError err) {
        // List.copyOf yields an immutable list, so callers of getMachineIds cannot change the
        // entries.
        this.machineIds = List.copyOf(ids);
        this.fallback = err;
    }

    @NotNull
    public List<MachineIdEntry> getMachineIds() {
        return machineIds;
    }

    @Nullable
    public MachineIdError getFallback() {
        return fallback;
    }

    private static void addRegistryId(@NotNull String source, @Nullable String id, @NotNull List<MachineIdEntry> ids, int minLength) {
        byte[] ba = id != null ? id.getBytes(StandardCharsets.UTF_8) : null;
        addId(source, ba, ids, minLength);
    }

    private static void addId(@NotNull String source, @Nullable byte[] id, @NotNull List<MachineIdEntry> ids, int minLength) {
        // Null means the source was unavailable; values shorter than minLength are dropped instead
        // of hashed, so they never become entries.
        if (id == null || id.length < minLength)
            return;

        String hash = id.length > 0
            ? shortHash(id)
            : "0"; // special case: empty id

        ids.add(new MachineIdEntry(source, hash));
    }

    private static String shortHash(byte[] machineId) {
        return fingerprint(machineId, 12);
    }

    @Nullable
    private static String readRegistryValue(String path, String value) {
        if (!Platform2.isWindows())
            return null;

        try {
            // A registry failure, such as a missing key or value, gives null so detection carries
            // on without this id.
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, path, value);
        } catch (Win32Exception e) {
            return null;
        }
    }

    @Nullable
    private static String readIoregUuid() {
        try {
            Process p = new ProcessBuilder("ioreg", "-rd1", "-c", "IOPlatformExpertDevice").start();
            String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
            // The whole line must match, so the captured group is the text between the quotes
            // after IOPlatformUUID; the first matching line wins.
            Pattern pattern = Pattern.compile("\\s*\"IOPlatformUUID\"\\s*=\\s*\"([^\"]*)\"\\s*");
            for (String line : lines) {
                Matcher m = pattern.matcher(line);
                if (m.matches() && m.groupCount() >= 1)
                    return m.group(1);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Nullable
    private static byte[] readLinuxMachineId(int minLength) {
        // the first candidate file that can be read wins
        byte[] mid;

        // A file shorter than minLength falls through to the next candidate, just like an
        // unreadable one.
        mid = readFileId("/var/lib/dbus/machine-id", minLength);
        if (mid != null)
            return mid;

        mid = readFileId("/etc/machine-id", minLength);
        if (mid != null)
            return mid;

        mid = readFileId("/etc/hostid", minLength);
        if (mid != null)
            return mid;

        return null;
    }

    @Nullable
    private static byte[] readFileId(String path, int minLength) {
        try {
            // The raw file bytes, including any trailing newline, are what gets hashed later.
            byte[] mid = Files.readAllBytes(Paths.get(path));
            if (mid.length < minLength)
                return null;
            return mid;
        } catch (IOException e) {
            return null;
        }
    }

    private static MessageDigest newSha512Digest() {
        try {
            return MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers such as fingerprint need not handle
            // NoSuchAlgorithmException.
            throw new BugException(e);
        }
    }
}
