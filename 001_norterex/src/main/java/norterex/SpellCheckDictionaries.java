/*
 * Loads OpenOffice-format spelling dictionaries for a list of entries plus an optional user
 * dictionary, and hands them out by entry. Construction shares one path-keyed cache, so entries
 * that point at the same file share one dictionary instance. A byte-order mark is stripped from
 * each file input, and a missing affix file is replaced by a minimal in-memory one.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;
import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.jetbrains.annotations.Nullable;

final class SpellCheckDictionaries {
    private static final Logger2 log = Log.getLogger("sc.spellcheck");
    /**
     * Maps each entry to its loaded dictionary; entries not passed to the constructor give null.
     */
    private final Map dictionaries = new HashMap();
    private final OpenOfficeSpellDictionary userDictionary;

    public SpellCheckDictionaries(List items, @Nullable Path userPath) {
        HashMap cache = new HashMap();
        for (SpellDictionaryEntry item : (List<SpellDictionaryEntry>) items) {
            this.dictionaries.put(item, SpellCheckDictionaries.loadDictionary(item.getPath(), cache));
        }
        this.userDictionary = userPath != null ? SpellCheckDictionaries.loadUserDictionary(userPath, cache) : null;
    }

    public OpenOfficeSpellDictionary getDictionary(SpellDictionaryEntry item) {
        return (OpenOfficeSpellDictionary) this.dictionaries.get(item);
    }

    public OpenOfficeSpellDictionary getUserDictionary() {
        return this.userDictionary;
    }

    /**
     * Opens the word file and the affix file with the same base name, and closes both after
     * parsing. SneakyThrows lets IOException escape unchecked; a PatternSyntaxException from
     * parsing is logged and rethrown as IOException.
     */
    @SneakyThrows
    private static OpenOfficeSpellDictionary loadDictionary(Path path, Map cache) {
        if (cache.containsKey(path)) {
            return (OpenOfficeSpellDictionary) cache.get(path);
        }
        try (InputStream dictInput = SpellCheckDictionaries.skipByteOrderMark(Files.newInputStream(path)); InputStream affInput = SpellCheckDictionaries.openStream(SpellCheckDictionaries.affixPathFor(path));){
            OpenOfficeSpellDictionary dictionary = new OpenOfficeSpellDictionary(affInput, dictInput, null, false);
            cache.put(path, dictionary);
            OpenOfficeSpellDictionary openOfficeSpellDictionary = dictionary;
            return openOfficeSpellDictionary;
        }
        catch (PatternSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new IOException(e.getMessage());
        }
    }

    private static InputStream openStream(Path path) throws IOException {
        // Without an affix file, a one-line affix that declares ISO8859-1 is parsed instead.
        if (!Files.isRegularFile(path)) {
            return new ByteArrayInputStream("SET ISO8859-1".getBytes(StandardCharsets.UTF_8));
        }
        return SpellCheckDictionaries.skipByteOrderMark(Files.newInputStream(path));
    }

    /**
     * Reads up to three bytes. A two-byte UTF-16 mark is dropped, a three-byte UTF-8 mark is
     * dropped whole, and anything else, including a stream shorter than three bytes, is pushed
     * back unchanged.
     */
    private static InputStream skipByteOrderMark(InputStream stream) throws IOException {
        PushbackInputStream bufferedStream = new PushbackInputStream(stream, 3);
        byte[] header = bufferedStream.readNBytes(3);
        if (header.length == 3) {
            int byte0 = header[0] & 0xFF;
            int byte1 = header[1] & 0xFF;
            int byte2 = header[2] & 0xFF;
            // UTF-16 marks are two bytes long, so the third byte belongs to the content
            if (byte0 == 255 && byte1 == 254) {
                bufferedStream.unread(header[2]);
                return bufferedStream;
            }
            if (byte0 == 254 && byte1 == 255) {
                bufferedStream.unread(header[2]);
                return bufferedStream;
            }
            if (byte0 == 239 && byte1 == 187 && byte2 == 191) {
                return bufferedStream;
            }
        }
        bufferedStream.unread(header);
        return bufferedStream;
    }

    private static OpenOfficeSpellDictionary loadUserDictionary(Path path, Map cache) {
        if (cache.containsKey(path)) {
            return (OpenOfficeSpellDictionary) cache.get(path);
        }
        // The user dictionary starts from an in-memory affix and word list, and receives its file
        // as the third argument.
        OpenOfficeSpellDictionary dictionary = new OpenOfficeSpellDictionary(new ByteArrayInputStream("SET ISO8859-1".getBytes(StandardCharsets.UTF_8)), new ByteArrayInputStream("1".getBytes(StandardCharsets.UTF_8)), path.toFile(), false);
        cache.put(path, dictionary);
        return dictionary;
    }

    /**
     * Replaces the last extension with .aff: "de.utf8.dic" gives "de.utf8.aff", and a name without
     * a dot, such as "words", gives "words.aff".
     */
    private static Path affixPathFor(Path path) {
        String fileName = PathUtils.getName(path);
        int dotIndex = fileName.lastIndexOf(46);
        String baseName = dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;
        return PathUtils.resolveSibling(path, baseName + ".aff");
    }
}
