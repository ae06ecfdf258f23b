/*
 * Rewrites a person's name and e-mail according to mapping lines read from a stream or file. parse
 * splits each line into a main identity followed by alternate identities. It files them in two
 * tables: one keyed by lower-cased e-mail, and one keyed by the lower-cased name and e-mail
 * together. map and remap go through resolve, which hands its already lower-cased keys on to the
 * parent mapper when nothing here matches.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Maps persons to the name and e-mail given in a mapping file.
// Entries matching name and e-mail are tried before entries matching only the e-mail.
// If nothing matches, the parent mapper (if any) is asked.
public class NameRemapper implements PersonMapper {
    /**
     * exactNames maps a lower-cased e-mail to a replacement. scopedNames maps a Pair of
     * lower-cased name and e-mail to a replacement. scopedKeys lists the e-mails that occur in
     * scopedNames, so the Pair lookup can be skipped for all other e-mails.
     */
    private final Map exactNames;
    private final Map scopedNames;
    private final Set scopedKeys;
    @Nullable
    private final NameRemapper parent;

    /**
     * Decodes the stream as UTF-8 and reads it to the end, but does not close it. I/O failures are
     * wrapped in RepositoryException.
     */
    public static NameRemapper load(@NotNull final InputStream stream, @Nullable final NameRemapper parent) throws RepositoryException {
        if (stream == null) throw new IllegalArgumentException("stream == null");
        try {
            return NameRemapper.parse(
                new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)
                ),
                parent);
        } catch (final IOException ex) {
            throw new RepositoryException(ex);
        }
    }

    public static NameRemapper load(@NotNull final Path file, @Nullable final NameRemapper parent) throws RepositoryException {
        if (file == null) throw new IllegalArgumentException("file == null");
        // try-with-resources closes the reader. Files.newBufferedReader decodes UTF-8, and a read
        // error or an invalid path becomes a RepositoryException.
        try (final BufferedReader reader = Files.newBufferedReader(file)) {
            return NameRemapper.parse(reader, parent);
        } catch (final IOException | InvalidPathException ex) {
            throw new RepositoryException(ex);
        }
    }

    private NameRemapper(
        @NotNull final Map exactNames,
        @NotNull final Map scopedNames,
        @NotNull final Set scopedKeys,
        @Nullable final NameRemapper parent
    ) {
        if (exactNames == null) throw new IllegalArgumentException("exactNames == null");
        if (scopedNames == null) throw new IllegalArgumentException("scopedNames == null");
        if (scopedKeys == null) throw new IllegalArgumentException("scopedKeys == null");
        this.exactNames = exactNames;
        this.scopedNames = scopedNames;
        this.scopedKeys = scopedKeys;
        this.parent = parent;
    }

    @NotNull
    @Override
    public PersonIdent2 map(@NotNull final PersonIdent2 person) {
        if (person == null) throw new IllegalArgumentException("person == null");
        final var remapped = remap(person);
        // When no mapper matches, the person is returned unchanged.
        final var result = (remapped != null) ? remapped : person;
        if (result == null) throw new IllegalStateException("result == null");
        return result;
    }

    @Nullable
    PersonIdent2 remap(@NotNull final PersonIdent2 person) {
        if (person == null) throw new IllegalArgumentException("person == null");
        final var email = person.getEmail();
        // A person without an e-mail is returned as is, because both tables are keyed by e-mail.
        return (email == null) ? person : resolve(person, person.getName(), null, email, email.toLowerCase());
    }

    @Nullable
    private PersonIdent2 resolve(
        @NotNull final PersonIdent2 person,
        @Nullable final String name,
        @Nullable String lcName,
        @NotNull final String email,
        @NotNull final String lcEmail
    ) {
        if (person == null) throw new IllegalArgumentException("person == null");
        if (email == null) throw new IllegalArgumentException("email == null");
        if (lcEmail == null) throw new IllegalArgumentException("lcEmail == null");
        var found = (NameEmailPair) null;
        if (name != null && scopedKeys.contains(lcEmail)) {
            // The lower-cased name is computed at most once along the parent chain and then passed
            // on.
            lcName = (lcName != null) ? lcName : name.toLowerCase();
            found = (NameEmailPair) scopedNames.get(new Pair(lcName, lcEmail));
        }
        if (found == null) {
            found = (NameEmailPair) exactNames.get(lcEmail);
        }
        if (found != null) {
            // An exact match returns the input object itself rather than building a new one.
            if (Objects.equals(found.name, name) && Objects.equals(found.email, email)) {
                return person;
            } else {
                // A mapping without a name keeps the person's own name. The e-mail comes from the
                // mapping, and the time and zone offset come from the person.
                final var newName = (found.name != null) ? found.name : name;
                return new PersonIdent2(newName, found.email, person.getWhen(), person.getTimeZoneOffset());
            }
        }
        if (parent != null) {
            return parent.resolve(person, name, lcName, email, lcEmail);
        }
        // null means no mapper in the chain matched.
        return null;
    }

    private static NameRemapper parse(@NotNull final BufferedReader mapFile, @Nullable final NameRemapper parent) throws IOException {
        if (mapFile == null) throw new IllegalArgumentException("mapFile == null");
        final var exactNames = new HashMap();
        final var scopedNames = new HashMap();
        final var scopedKeys = new HashSet();
        for (var line = mapFile.readLine(); line != null; line = mapFile.readLine()) {
            // Everything from the first '#' onward is dropped, including a '#' inside a name or an
            // e-mail.
            final var commentStart = line.indexOf("#");
            if (commentStart >= 0) {
                line = line.substring(0, commentStart);
            }
            final var emails = parseLine(line);
            // Malformed lines give null and blank lines give an empty list; both are skipped.
            if (emails != null && !emails.isEmpty()) {
                final var main = (NullablePair) emails.get(0);
                final var mainNameEmailPair = new NameEmailPair((String) main.second, (String) main.first);
                // The first pair becomes the replacement and is also mapped from its own e-mail.
                // For example, 'Main <m> alt <a>' gives exactNames[m] = Main/m and
                // scopedNames[(alt, a)] = Main/m, and adds a to scopedKeys. 'Main <m> <a>' instead
                // gives exactNames[a] = Main/m.
                NameRemapper.putIfBetter(StringUtils.toLowerOrNull(mainNameEmailPair.email), mainNameEmailPair, exactNames);
                for (var i = 1; i < emails.size(); ++i) {
                    final var alt = (NullablePair) emails.get(i);
                    final var lcAltName = StringUtils.toLowerOrNull((String) alt.second);
                    final var lcAltEmail = StringUtils.toLowerOrNull((String) alt.first);
                    if (lcAltName == null) {
                        NameRemapper.putIfBetter(lcAltEmail, mainNameEmailPair, exactNames);
                    } else {
                        NameRemapper.putIfBetter(new Pair(lcAltName, lcAltEmail), mainNameEmailPair, scopedNames);
                        scopedKeys.add(lcAltEmail);
                    }
                }
            }
        }
        return new NameRemapper(exactNames, scopedNames, scopedKeys, parent);
    }

    // An existing entry with a name is not replaced by one without a name
    private static void putIfBetter(final Object key, final NameEmailPair val, final Map map) {
        // A later line therefore replaces an earlier one for the same key, unless only the earlier
        // one has a name. For example, 'A <m>' followed by '<m>' keeps A.
        final var existing = (NameEmailPair) map.get(key);
        if (existing == null || existing.name == null || val.name != null) {
            map.put(key, val);
        }
    }

    // Splits a line of the form "[name] <email> [name] <email> ..." into (email, name) pairs;
    // returns null if the line is malformed
    @Nullable
    private static List parseLine(@NotNull final String line) {
        // Names pass through trimToNull. Text after the last '>' with no '<' after it makes the
        // line malformed, and so does a space inside the brackets. For example, 'A B <x><y>' gives
        // [(x, A B), (y, null)].
        if (line == null) throw new IllegalArgumentException("line == null");
        final var str = line.trim();
        final var result = new ArrayList();
        var pos = 0;
        while (pos < str.length()) {
            final var emailStart = str.indexOf("<", pos);
            if (emailStart < 0) {
                return null;
            }
            final var emailEnd = str.indexOf(">", emailStart);
            if (emailEnd < 0) {
                return null;
            }
            final var name = (emailStart > pos) ? StringUtils.trimToNull(str.substring(pos, emailStart)) : null;
            final var email = str.substring(emailStart + 1, emailEnd);
            if (email.contains(" ")) {
                return null;
            }
            result.add(new NullablePair(email, name));
            pos = emailEnd + 1;
        }
        return result;
    }
}
