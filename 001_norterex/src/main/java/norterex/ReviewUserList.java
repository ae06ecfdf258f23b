/*
 * Holds the users assignable to reviews. It is built from a given list, from a ClientSession
 * database, or from "users" notes in a repository. Every user is indexed in one map by lower-cased
 * login, name and aliases. findUser looks a key up as given, while findUsersMentioned lower-cases
 * @name tokens from text before looking them up. syncUsers saves every user through the client and
 * deletes stored user notes that no save returned.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List of users that can be assigned to reviews, looked up by login, name or alias.
 */
public class ReviewUserList {
    private static final Logger2 LOG = Log.getLogger("norterex.core.review");

    private final List users;
    /**
     * Keys are lower-cased login, name and alias strings. When two users share a key, the later
     * user in the list wins, since put overwrites.
     */
    private final Map usersByKey;

    public static ReviewUserList of(@NotNull List users) {
        if (users == null) throwNotNull(0);
        return new ReviewUserList(users);
    }

    public static ReviewUserList fromReview(@NotNull ClientSession client) throws GitException {
        if (client == null) throwNotNull(1);
        return ReviewUserList.of(client.getDatabase().getUsers());
    }

    @SuppressWarnings("unchecked")
    public static ReviewUserList fromSession(@NotNull GitRepository repo) throws GitException {
        if (repo == null) throwNotNull(2);
        // Groups notes by path name in a set multimap so each user name collects all of its notes.
        MultiMap userHashBuffer = MultiMap.newSetMultimap();
        Collection userNotes = ClientSession.queryNotes(
                Collections.emptySet(),
                Collections.emptySet(),
                Collections.emptySet(),
                Collections.singleton("users"),
                null,
                repo);

        for (NoteEntry userNote : (Collection<NoteEntry>) userNotes) {
            Set deletedRefs = userNote.getExcludedIds();
            // Notes with at least one excluded id are skipped, the same test syncUsers applies
            // before deleting.
            if (deletedRefs != null && deletedRefs.size() >= 1) {
                continue;
            }

            FsPath path = userNote.getPath();
            // A null or root path gives no name to group by, so the note is logged and skipped.
            if (path == null || path.isRoot()) {
                LOG.warn("Invalid user path '" + path + "'.");
                continue;
            }

            String name = path.getName();

            userHashBuffer.put(name, userNote);
        }

        List users = new ArrayList();
        // Names are processed in natural sort order, which fixes the list order. A name whose
        // notes fromNotes turns into null is dropped.
        for (String name : (List<String>) CollectionUtils.sortedNaturalCopy(userHashBuffer.keys())) {
            ReviewUser user = ReviewUser.fromNotes(userHashBuffer.get(name));
            if (user == null) {
                continue;
            }

            users.add(user);
        }
        return new ReviewUserList(users);
    }

    @SuppressWarnings("unchecked")
    public static void syncUsers(@NotNull ReviewUserList userList, @NotNull ClientSession client, ProgressSink ui) throws GitException {
        if (userList == null) throwNotNull(3);
        if (client == null) throwNotNull(4);
        ui.setText("Adding users...");

        // Copied into a HashSet so entries can be removed while the code works out which notes to
        // delete.
        Set userNotes = new HashSet(client.queryNotes(
                Collections.emptySet(),
                Collections.emptySet(),
                Collections.emptySet(),
                Collections.singleton("users"),
                null));
        // Notes already carrying excluded ids leave the candidate set and are not passed to
        // deleteNotes.
        for (Iterator it = userNotes.iterator(); it.hasNext(); ) {
            NoteEntry note = (NoteEntry) it.next();
            Set deletedRefs = note.getExcludedIds();
            if (deletedRefs != null && deletedRefs.size() >= 1) {
                it.remove();
            }
        }

        for (ReviewUser user : (Iterable<ReviewUser>) new ProgressIterable(userList.users, ui)) {
            // The value each save returns is removed from the candidates, and what remains is
            // deleted. If stored notes exist for a, b and c and the saves return the notes for a
            // and b, only c's note is deleted.
            userNotes.remove(ReviewUser.save(user, client));
        }

        client.deleteNotes(userNotes, "Delete obsolete users.");
    }

    /**
     * Returns whether the name consists only of letters, digits and underscores.
     */
    public static boolean isValidName(@NotNull String name) {
        if (name == null) throwNotNull(5);
        // An empty name has no character that can fail, so it counts as valid.
        int pos = 0;
        while (true) {
            if (pos >= name.length())
                break;

            if (!isNameChar(name.charAt(pos++)))
                return false;
        }
        return true;
    }

    private ReviewUserList(List users) {
        // Keeps the given list itself rather than a copy; getUsers exposes it as a read-only view.
        this.users = users;

        usersByKey = new HashMap();

        for (Iterator it = users.iterator(); it.hasNext(); ) {
            ReviewUser user = (ReviewUser) it.next();

            // Login is lower-cased without a null check, so every user needs a login; name and
            // aliases are optional extras.
            usersByKey.put(user.getLogin().toLowerCase(), user);

            String userName = user.getName();
            if (userName != null)
                usersByKey.put(userName.toLowerCase(), user);

            for (Iterator itAlias = user.getAliases().iterator(); itAlias.hasNext(); ) {
                String username = (String) itAlias.next();
                usersByKey.put(username.toLowerCase(), user);
            }
        }
    }

    public List getUsers() {
        return Collections.unmodifiableList(users);
    }

    @Nullable
    public ReviewUser findUser(@NotNull String str) {
        if (str == null) throwNotNull(6);
        // Stored keys are lower-cased and the argument is not, so callers pass lower-case text:
        // "Tester" does not match the key "tester".
        return (ReviewUser) usersByKey.get(str);
    }

    public List findUsersMentioned(@NotNull String text) {
        if (text == null) throwNotNull(7);
        int from;

        List result = new ArrayList();

        for (int pos = 0; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c != '@')
                continue;

            // Skips the '@'; the token starts at the next character.
            pos++;

            from = pos;
            while (true) {
                if (pos <= text.length()) {
                    // The token ends at the first non-name character or at the end of the text,
                    // and is lower-cased to match the stored keys. Each user is added only once,
                    // so in "cc @Ann_1, @ann_1" both tokens give "ann_1" and the user appears
                    // once.
                    if (pos >= text.length() || !isNameChar(text.charAt(pos))) {
                        String str = text.substring(from, pos).toLowerCase();

                        ReviewUser user = (ReviewUser) usersByKey.get(str);
                        if (user != null && !result.contains(user)) {
                            result.add(user);
                        }

                        // Steps back so the outer loop's increment lands on the terminating
                        // character. That lets "@a@b" find both "a" and "b".
                        pos--;
                        break;
                    }
                } else {
                    break;
                }

                pos++;
            }
        }

        return result;
    }

    /**
     * Letters and digits in the Unicode sense of Character.isLetterOrDigit, plus underscore. Name
     * validation and mention scanning share it, so both accept the same characters.
     */
    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private static void throwNotNull(int index) {
        // Only index 4, the client argument of syncUsers, names position 1; all other indices name
        // position 0.
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{index == 4 ? "1" : "0"}));
    }

}
